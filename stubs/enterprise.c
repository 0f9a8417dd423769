/*
 * Plain stand-in for the native engine library "enterprise", which can't be had here.
 * It is not the engine: it holds no data and implements only the activity's native methods.
 * Every call is written to the log through the activity's Log(String), as its name and its
 * number, boolean and string arguments, space separated (object and array arguments left out).
 * What the engine would look up is answered from the Java system property named by that line;
 * unset, it answers as an empty engine does (0, false, ""). Built by Maven with gcc as
 * libenterprise.so.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jobject activity;
static char line[4096];
static size_t used;

static void begin(const char *name) {
    used = (size_t)snprintf(line, sizeof line, "%s", name);
}

static void add(const char *fmt, ...) {
    va_list ap;
    if (used >= sizeof line - 1) return;
    line[used++] = ' ';
    line[used] = 0;
    va_start(ap, fmt);
    int n = vsnprintf(line + used, sizeof line - used, fmt, ap);
    va_end(ap);
    if (n > 0) used += (size_t)n < sizeof line - used ? (size_t)n : sizeof line - used - 1;
}

static void add_int(jint v) { add("%d", (int)v); }
static void add_bool(jboolean v) { add("%s", v ? "true" : "false"); }
static void add_double(jdouble v) { add("%g", v); }

static void add_str(JNIEnv *env, jstring s) {
    if (s == NULL) { add("%s", "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    add("%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Writes the line to the log through the activity's own Log(String). */
static void done(JNIEnv *env, jobject self) {
    jobject target = self != NULL ? self : activity;
    if (target == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID m = (*env)->GetMethodID(env, cls, "Log", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, target, m, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

/* System.getProperty(line), or NULL when unset. */
static jstring answer(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, line);
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, m, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    return v;
}

/* Copies the answer into buf; returns 0 when unset. */
static int answer_text(JNIEnv *env, char *buf, size_t size) {
    jstring v = answer(env);
    if (v == NULL) { buf[0] = 0; return 0; }
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, v, c);
    return 1;
}

static jint answer_int(JNIEnv *env) {
    char buf[64];
    return answer_text(env, buf, sizeof buf) ? (jint)atoi(buf) : 0;
}

static jboolean answer_bool(JNIEnv *env) {
    char buf[16];
    return answer_text(env, buf, sizeof buf) && strcmp(buf, "true") == 0;
}

static jstring answer_string(JNIEnv *env) {
    jstring v = answer(env);
    return v != NULL ? v : (*env)->NewStringUTF(env, "");
}

static void call(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    va_list ap;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, self, m, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, cls);
}

static jboolean call_bool(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    va_list ap;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    va_start(ap, sig);
    jboolean r = (*env)->CallBooleanMethodV(env, self, m, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

#define J(name) Java_com_rennevo_HansaActivity_##name
#define SELF JNIEnv *env, jobject self
#define STATIC JNIEnv *env, jclass cls

/* Calls without an answer. */
#define LOG0(name) JNIEXPORT void JNICALL J(name)(SELF) { begin(#name); done(env, self); }
#define LOG1(name) JNIEXPORT void JNICALL J(name)(SELF, jint a) { begin(#name); add_int(a); done(env, self); }
#define LOG2(name) JNIEXPORT void JNICALL J(name)(SELF, jint a, jint b) { begin(#name); add_int(a); add_int(b); done(env, self); }
#define LOG3(name) JNIEXPORT void JNICALL J(name)(SELF, jint a, jint b, jint c) { begin(#name); add_int(a); add_int(b); add_int(c); done(env, self); }
#define LOG4(name) JNIEXPORT void JNICALL J(name)(SELF, jint a, jint b, jint c, jint d) { begin(#name); add_int(a); add_int(b); add_int(c); add_int(d); done(env, self); }
#define LOGS(name) JNIEXPORT void JNICALL J(name)(SELF, jint a, jstring s) { begin(#name); add_int(a); add_str(env, s); done(env, self); }

LOG0(AppJniPauseEngine)
LOG0(AppJniResumeEngine)
LOG0(OnAppQuit)
LOG0(AppJniStopEngine)
LOG1(AppJniPaintAll)
LOG1(AppJniTrippleChoiceSelected)
LOG1(AppJniDocTap2)
LOG2(AppJniFlipButtonClicked)
LOG2(AppJniHeaderButtonClicked)
LOG2(AppJniConferenceClicked)
LOG2(AppJniPushButtonClicked)
LOG3(AppJniArchiveListClicked)
LOG3(AppJniSetSelectedRadioButton)
LOG3(AppJniRecordListClicked)
LOG3(AppJniStringListClicked)
LOG4(AppJniEditFieldBeginEdit)
LOG4(AppJniEditFieldEndEdit)
LOG4(AppJniMenuItemSelected)
LOGS(AppJniSearchTextChanged)
LOGS(AppJniSearchTextSubmitted)
LOGS(AppJniSetWindowTitleString)

JNIEXPORT void JNICALL J(OnAppTimer)(SELF, jlong ticks) {
    begin("OnAppTimer"); add("%lld", (long long)ticks); done(env, self);
}

JNIEXPORT void JNICALL J(AppJniJavascriptCallHal)(SELF, jstring f, jstring p, jint wn) {
    begin("AppJniJavascriptCallHal"); add_str(env, f); add_str(env, p); add_int(wn); done(env, self);
}

JNIEXPORT void JNICALL J(AppJniRepDbl)(SELF, jint wn, jstring d, jstring p, jstring t) {
    begin("AppJniRepDbl"); add_int(wn); add_str(env, d); add_str(env, p); add_str(env, t); done(env, self);
}

JNIEXPORT void JNICALL J(AppJniShowPasteWindow)(SELF, jint wn, jint x, jint y, jstring c, jstring t) {
    begin("AppJniShowPasteWindow"); add_int(wn); add_int(x); add_int(y); add_str(env, c); add_str(env, t);
    done(env, self);
}

/* Calls answered with a number. */
#define INT1(name) JNIEXPORT jint JNICALL J(name)(SELF, jint a) { begin(#name); add_int(a); done(env, self); return answer_int(env); }
#define INT2(name) JNIEXPORT jint JNICALL J(name)(SELF, jint a, jint b) { begin(#name); add_int(a); add_int(b); done(env, self); return answer_int(env); }
INT1(AppJniGetTileCount)
INT1(AppJniArchiveListLength)
INT1(AppJniMasterListLength)
INT1(AppJniStringListLength)
INT1(AppJniDocCancelPan1)
INT2(AppJniRecordListLength)
INT2(AppJniMatrixLength)

JNIEXPORT jint JNICALL J(AppJniMatrixRowLength)(SELF, jint wn, jint tn, jint rn) {
    begin("AppJniMatrixRowLength"); add_int(wn); add_int(tn); add_int(rn); done(env, self);
    return answer_int(env);
}

JNIEXPORT jint JNICALL J(AppJniDocTap1)(SELF, jint wn, jdouble x, jdouble y, jfloatArray dirty) {
    begin("AppJniDocTap1"); add_int(wn); add_double(x); add_double(y); done(env, self);
    return answer_int(env);
}

JNIEXPORT jint JNICALL J(AppJniDocBeginPan1)(SELF, jint wn, jdouble x, jdouble y, jdouble asc, jfloatArray p) {
    begin("AppJniDocBeginPan1"); add_int(wn); add_double(x); add_double(y); add_double(asc); done(env, self);
    return answer_int(env);
}

JNIEXPORT jint JNICALL J(AppJniDocPan1)(SELF, jint wn, jdouble x, jdouble y, jfloatArray p) {
    begin("AppJniDocPan1"); add_int(wn); add_double(x); add_double(y); done(env, self);
    return answer_int(env);
}

JNIEXPORT jint JNICALL J(AppJniDocEndPan1)(SELF, jint wn, jfloatArray p) {
    begin("AppJniDocEndPan1"); add_int(wn); done(env, self);
    return answer_int(env);
}

/* Calls answered with true or false. */
#define BOOL1(name) JNIEXPORT jboolean JNICALL J(name)(SELF, jint a) { begin(#name); add_int(a); done(env, self); return answer_bool(env); }
#define BOOL2(name) JNIEXPORT jboolean JNICALL J(name)(SELF, jint a, jint b) { begin(#name); add_int(a); add_int(b); done(env, self); return answer_bool(env); }
BOOL1(AppJniBackPressed)
BOOL1(AppJniUpdateNeeded)
BOOL1(AppJniWindowIsLeftWindow)
BOOL2(AppJniGetCheckBoxState)
BOOL2(AppJniIsMatrixControl)

JNIEXPORT jboolean JNICALL J(AppJniMasterListClicked)(SELF, jint wn, jint tn, jint rn) {
    begin("AppJniMasterListClicked"); add_int(wn); add_int(tn); add_int(rn); done(env, self);
    return answer_bool(env);
}

JNIEXPORT jboolean JNICALL J(AppJniWindowIsNamedClass)(SELF, jint wn, jstring name) {
    begin("AppJniWindowIsNamedClass"); add_int(wn); add_str(env, name); done(env, self);
    return answer_bool(env);
}

JNIEXPORT jboolean JNICALL J(AppJniOnTouch)(SELF, jint wn, jint x, jint y, jint kind, jboolean en) {
    begin("AppJniOnTouch"); add_int(wn); add_int(x); add_int(y); add_int(kind); add_bool(en); done(env, self);
    return answer_bool(env);
}

/* The state asked for, or the state set. */
JNIEXPORT jboolean JNICALL J(AppJniOnCheckBoxChanged)(STATIC, jint wn, jint tn, jboolean check) {
    char buf[16];
    begin("AppJniOnCheckBoxChanged"); add_int(wn); add_int(tn); add_bool(check); done(env, NULL);
    return answer_text(env, buf, sizeof buf) ? strcmp(buf, "true") == 0 : check;
}

/* Unset accepts the typed text; "false" refuses it; any other text is accepted instead. */
JNIEXPORT jboolean JNICALL J(AppJniEditFieldShouldEdit)(SELF, jint wn, jint tn, jint cn, jint fn,
                                                        jstring text, jobjectArray result) {
    begin("AppJniEditFieldShouldEdit"); add_int(wn); add_int(tn); add_int(cn); add_int(fn); add_str(env, text);
    done(env, self);
    jstring v = answer(env);
    if (v == NULL) return JNI_TRUE;
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    int refused = strcmp(c, "false") == 0;
    (*env)->ReleaseStringUTFChars(env, v, c);
    if (refused) return JNI_FALSE;
    (*env)->SetObjectArrayElement(env, result, 0, v);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL J(AppJniGetMenuItem)(SELF, jint wn, jint tn, jint cn, jobjectArray label, jint icon) {
    begin("AppJniGetMenuItem"); add_int(wn); add_int(tn); add_int(cn); add_int(icon); done(env, self);
    jstring v = answer(env);
    if (v == NULL) return JNI_FALSE;
    (*env)->SetObjectArrayElement(env, label, 0, v);
    return JNI_TRUE;
}

/* Calls answered with text. */
JNIEXPORT jstring JNICALL J(AppJniStringListGetCell)(SELF, jint wn, jint rn) {
    begin("AppJniStringListGetCell"); add_int(wn); add_int(rn); done(env, self);
    return answer_string(env);
}

JNIEXPORT jstring JNICALL J(AppJniGetRadioButtonValue)(SELF, jint wn, jint tn, jint cn) {
    begin("AppJniGetRadioButtonValue"); add_int(wn); add_int(tn); add_int(cn); done(env, self);
    return answer_string(env);
}

JNIEXPORT jstring JNICALL J(AppJniGetSelectedRadioButtonValue)(SELF, jint wn, jint tn) {
    begin("AppJniGetSelectedRadioButtonValue"); add_int(wn); add_int(tn); done(env, self);
    return answer_string(env);
}

JNIEXPORT jstring JNICALL J(AppJniGetFieldString)(SELF, jint wn, jint fn) {
    begin("AppJniGetFieldString"); add_int(wn); add_int(fn); done(env, self);
    return answer_string(env);
}

JNIEXPORT jstring JNICALL J(AppJniGetMatrixRowFieldString)(SELF, jint wn, jint tn, jint rn, jint cn) {
    begin("AppJniGetMatrixRowFieldString"); add_int(wn); add_int(tn); add_int(rn); add_int(cn); done(env, self);
    return answer_string(env);
}

/* A 32x32 bitmap of one solid colour worked out from n. */
JNIEXPORT jobject JNICALL J(AppJniGetBitmap)(STATIC, jint n, jobject config) {
    begin("AppJniGetBitmap"); add_int(n); done(env, NULL);
    jclass bmc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, bmc, "createBitmap",
        "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject bm = (*env)->CallStaticObjectMethod(env, bmc, create, 32, 32, config);
    unsigned int h = (unsigned int)n * 2654435761u;
    jint colour = (jint)(0xff000000u | ((h >> 8) & 0xffffffu));
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, bmc, "eraseColor", "(I)V"), colour);
    return bm;
}

/* Dates as a German engine writes them: dd.mm.yyyy, the month zero-based in Java. */
JNIEXPORT void JNICALL J(AppJniDateToM4DateString)(SELF, jint y, jint m, jint d, jobjectArray s) {
    char buf[32];
    begin("AppJniDateToM4DateString"); add_int(y); add_int(m); add_int(d); done(env, self);
    snprintf(buf, sizeof buf, "%02d.%02d.%04d", (int)d, (int)m + 1, (int)y);
    (*env)->SetObjectArrayElement(env, s, 0, (*env)->NewStringUTF(env, buf));
}

JNIEXPORT void JNICALL J(AppJniDateStringToDate)(SELF, jstring s, jintArray y, jintArray m, jintArray d) {
    int dd = 0, mm = 0, yy = 0;
    char tail;
    begin("AppJniDateStringToDate"); add_str(env, s); done(env, self);
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (sscanf(c, "%d.%d.%d%c", &dd, &mm, &yy, &tail) != 3) dd = mm = yy = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    jint vy = yy, vm = mm > 0 ? mm - 1 : 0, vd = dd;
    (*env)->SetIntArrayRegion(env, y, 0, 1, &vy);
    (*env)->SetIntArrayRegion(env, m, 0, 1, &vm);
    (*env)->SetIntArrayRegion(env, d, 0, 1, &vd);
}

/* Cells: where the answer is set, the cell is filled through the activity's public methods. */
static const char *CELL_SIG = "(Ljava/lang/Object;ILjava/lang/String;IIIIZIII)V";

/* A row cell gets the answer as its one label. */
static void label_cell(JNIEnv *env, jobject self, jobject tc) {
    jstring v = answer(env);
    if (v != NULL)
        call(env, self, "AddRecordListRowLabelCell", CELL_SIG, tc, 0, v, 0, 0, 200, 24, JNI_FALSE, -2, 0, 0xff000000);
}

JNIEXPORT void JNICALL J(AppJniSetupRecordListCell)(SELF, jint wn, jint tn, jint rn, jobject tc) {
    begin("AppJniSetupRecordListCell"); add_int(wn); add_int(tn); add_int(rn); done(env, self);
    label_cell(env, self, tc);
}

JNIEXPORT void JNICALL J(AppJniSetupMatrixCell)(SELF, jint wn, jint rn, jint cn, jobject tc) {
    begin("AppJniSetupMatrixCell"); add_int(wn); add_int(rn); add_int(cn); done(env, self);
    label_cell(env, self, tc);
}

JNIEXPORT void JNICALL J(AppJniSetupRecordListHeader)(SELF, jint wn, jint tn, jobject tc) {
    begin("AppJniSetupRecordListHeader"); add_int(wn); add_int(tn); done(env, self);
    jstring v = answer(env);
    if (v != NULL)
        call(env, self, "AddRecordListHeaderButton", "(Ljava/lang/Object;ILjava/lang/String;IIIIZ)V",
             tc, 0, v, 0, 0, 200, 24, JNI_FALSE);
}

JNIEXPORT jboolean JNICALL J(AppJniSetupMasterListCell)(SELF, jint wn, jint tn, jint rn, jobject tc) {
    begin("AppJniSetupMasterListCell"); add_int(wn); add_int(tn); add_int(rn); done(env, self);
    jstring v = answer(env);
    if (v == NULL) return JNI_FALSE;
    call(env, self, "AddMasterListRowLabelCell", "(Ljava/lang/Object;ILjava/lang/String;IIIIZII)V",
         tc, 0, v, 10, 0, -10, 40, JNI_FALSE, 10, 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL J(AppJniSetupArchiveListCell)(SELF, jint wn, jint tn, jint rn, jobject tc) {
    begin("AppJniSetupArchiveListCell"); add_int(wn); add_int(tn); add_int(rn); done(env, self);
    jstring v = answer(env);
    if (v != NULL)
        call(env, self, "AddArchiveButton", "(Ljava/lang/Object;IIIILjava/lang/String;[B)V",
             tc, wn, rn, 20, 1000 + rn, v, NULL);
}

typedef void (*part_fn)(JNIEnv *env, jobject self, jint wn, jint tn, jint cn, jobject o, const char *part, int i);

/* The answer "A|B|..." split into its parts, each handed to each(); 0 when unset. */
static int each_part(JNIEnv *env, part_fn each, jobject self, jint wn, jint tn, jint cn, jobject o) {
    char buf[2048];
    if (!answer_text(env, buf, sizeof buf)) return 0;
    int i = 0;
    for (char *p = buf, *bar;; p = bar + 1, i++) {
        bar = strchr(p, '|');
        if (bar != NULL) *bar = 0;
        each(env, self, wn, tn, cn, o, p, i);
        if (bar == NULL) break;
    }
    return 1;
}

static void header_tab(JNIEnv *env, jobject self, jint wn, jint tn, jint cn, jobject hv, const char *label, int i) {
    jstring s = (*env)->NewStringUTF(env, label);
    call_bool(env, self, "CreateVTab", "(Ljava/lang/Object;IILjava/lang/String;)Z", hv, wn, i + 1, s);
}

JNIEXPORT jboolean JNICALL J(AppJniCreateMatrixHeader)(SELF, jint wn, jobject th) {
    begin("AppJniCreateMatrixHeader"); add_int(wn); done(env, self);
    return each_part(env, header_tab, self, wn, 0, 0, th) ? JNI_TRUE : JNI_FALSE;
}

static void row_field(JNIEnv *env, jobject self, jint wn, jint tn, jint cn, jobject unused, const char *name, int i) {
    jstring label = (*env)->NewStringUTF(env, name), empty = (*env)->NewStringUTF(env, "");
    call_bool(env, self, "CreateEditField",
              "(IIIILjava/lang/String;Ljava/lang/String;IIIIIZLjava/lang/String;Z)Z",
              wn, tn, cn, i, empty, label, 0, 0, 200, 40, 0, JNI_FALSE, empty, JNI_FALSE);
}

/* Called as (wn, tn, cn, rn): one edit field into the row per name. */
JNIEXPORT jboolean JNICALL J(AppJniCreateMatrixRowFields)(SELF, jint wn, jint tn, jint cn, jint rn) {
    begin("AppJniCreateMatrixRowFields"); add_int(wn); add_int(tn); add_int(cn); add_int(rn); done(env, self);
    return each_part(env, row_field, self, wn, tn, cn, NULL) ? JNI_TRUE : JNI_FALSE;
}

/* Opens the master window 1, as the engine does at start. */
JNIEXPORT void JNICALL J(AppJniStartEngine)(SELF, jobject assets) {
    if (activity != NULL) (*env)->DeleteGlobalRef(env, activity);
    activity = (*env)->NewGlobalRef(env, self);
    begin("AppJniStartEngine"); done(env, self);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, "AppJniWindowIsNamedClass 1 MasterWClass"),
                                   (*env)->NewStringUTF(env, "true"));
    call_bool(env, self, "CreateLayout", "(I)Z", 1);
    call_bool(env, self, "CreateMasterList", "(IIIII)Z", 1, 0, 0, 320, -1);
}

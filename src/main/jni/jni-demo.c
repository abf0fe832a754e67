/*
 * jni-demo.c - the app's own file encryption engine (libjni-demo.so), backing the
 * native methods of com.JALBERO.EPLMUtiles. Files are rewritten in place through a
 * temporary file (path + ".jtmp") that is renamed over the target.
 *
 * Encrypted file layout (48-byte header, then body; integers are big-endian int32):
 *   off  0  char[8]   magic "EJIAMI01"
 *   off  8  int32     mode at encryption (-1 shared, -2 friend circle, other: private)
 *   off 12  int32     groupId
 *   off 16  int32     userId
 *   off 20  int32     fileCreateRank
 *   off 24  byte[16]  file key wrapped with the context key (AES-128-ECB, 1 block, no padding)
 *   off 40  byte[8]   check value: first 8 bytes of AES-128-ECB(fileKey, 16 0xFF bytes), a block
 *                     that the body's counter never reaches
 *   off 48  body      plain bytes encrypted with the file key (AES-128-CTR, zero IV)
 */
#define _POSIX_C_SOURCE 200809L /* fdopen, fileno, fsync under -std=c99 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>

#define LIB_NAME_VERSION "jni-demo 1.0"
#define MAGIC "EJIAMI01"
#define MAGIC_LEN 8
#define KEY_LEN 16
#define CHECK_LEN 8
#define HDR_LEN (MAGIC_LEN + 4 * 4 + KEY_LEN + CHECK_LEN)
#define BUF_LEN (64 * 1024)
#define TMP_SUFFIX ".jtmp"
#define MODE_SHARED (-1)
#define MODE_FRIENDS (-2)
#define OP_DECRYPT 0
#define OP_PREVIEW 2

typedef struct {
    int valid;
    unsigned char key[KEY_LEN];
    jint rankLevel, groupId, userId, fileCreateRank, delPasswordOk, rightDelPasswordOk;
    jint share, bossId, sign, mode;
} engine_ctx;

typedef struct {
    jint mode, groupId, userId, fileCreateRank;
    unsigned char wrapped[KEY_LEN];
    unsigned char check[CHECK_LEN];
} file_header;

static engine_ctx g_ctx;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* Copies the current context into *out; returns nonzero when one is set. */
static int get_ctx(engine_ctx *out) {
    pthread_mutex_lock(&g_lock);
    *out = g_ctx;
    pthread_mutex_unlock(&g_lock);
    return out->valid;
}

/* java.lang.Boolean.valueOf(v), looked up on every call. */
static jobject to_boolean(JNIEnv *env, int v) {
    jclass cls;
    jmethodID mid;
    jobject r = NULL;
    if ((*env)->ExceptionCheck(env)) return NULL;
    cls = (*env)->FindClass(env, "java/lang/Boolean");
    if (cls == NULL) return NULL;
    mid = (*env)->GetStaticMethodID(env, cls, "valueOf", "(Z)Ljava/lang/Boolean;");
    if (mid != NULL) r = (*env)->CallStaticObjectMethod(env, cls, mid, v ? JNI_TRUE : JNI_FALSE);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static void put_be32(unsigned char *p, jint v) {
    uint32_t u = (uint32_t)v;
    p[0] = (unsigned char)(u >> 24); p[1] = (unsigned char)(u >> 16);
    p[2] = (unsigned char)(u >> 8);  p[3] = (unsigned char)u;
}

static jint get_be32(const unsigned char *p) {
    return (jint)(((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3]);
}

/* One AES-128-ECB block without padding; enc = 1 encrypts, 0 decrypts. */
static int aes_block(const unsigned char *key, const unsigned char *in, unsigned char *out, int enc) {
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    int n = 0, f = 0, ok = 0;
    if (c != NULL && EVP_CipherInit_ex(c, EVP_aes_128_ecb(), NULL, key, NULL, enc) == 1
        && EVP_CIPHER_CTX_set_padding(c, 0) == 1
        && EVP_CipherUpdate(c, out, &n, in, KEY_LEN) == 1
        && EVP_CipherFinal_ex(c, out + n, &f) == 1 && n + f == KEY_LEN)
        ok = 1;
    EVP_CIPHER_CTX_free(c);
    return ok;
}

static int check_value(const unsigned char *fileKey, unsigned char *out) {
    unsigned char ones[KEY_LEN], blk[KEY_LEN];
    memset(ones, 0xFF, sizeof ones);
    int ok = aes_block(fileKey, ones, blk, 1);
    memcpy(out, blk, CHECK_LEN);
    OPENSSL_cleanse(blk, sizeof blk);
    return ok;
}

/* Reads a header from the current position; returns 1 only for a full header with the magic. */
static int read_header(FILE *f, file_header *h) {
    unsigned char b[HDR_LEN];
    if (fread(b, 1, HDR_LEN, f) != HDR_LEN || memcmp(b, MAGIC, MAGIC_LEN) != 0) return 0;
    h->mode = get_be32(b + 8);
    h->groupId = get_be32(b + 12);
    h->userId = get_be32(b + 16);
    h->fileCreateRank = get_be32(b + 20);
    memcpy(h->wrapped, b + 24, KEY_LEN);
    memcpy(h->check, b + 24 + KEY_LEN, CHECK_LEN);
    return 1;
}

static int write_header(FILE *f, const file_header *h) {
    unsigned char b[HDR_LEN];
    memcpy(b, MAGIC, MAGIC_LEN);
    put_be32(b + 8, h->mode);
    put_be32(b + 12, h->groupId);
    put_be32(b + 16, h->userId);
    put_be32(b + 20, h->fileCreateRank);
    memcpy(b + 24, h->wrapped, KEY_LEN);
    memcpy(b + 24 + KEY_LEN, h->check, CHECK_LEN);
    return fwrite(b, 1, HDR_LEN, f) == HDR_LEN;
}

/* AES-128-CTR (zero IV) from in to out; the same operation encrypts and decrypts. */
static int ctr_stream(FILE *in, FILE *out, const unsigned char *key) {
    static const unsigned char iv[16] = {0};
    unsigned char *buf = malloc(BUF_LEN);
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    size_t got;
    int n = 0, ok = 0;
    if (buf == NULL || c == NULL || EVP_EncryptInit_ex(c, EVP_aes_128_ctr(), NULL, key, iv) != 1)
        goto done;
    while ((got = fread(buf, 1, BUF_LEN, in)) > 0) {
        if (EVP_EncryptUpdate(c, buf, &n, buf, (int)got) != 1 || n != (int)got
            || fwrite(buf, 1, got, out) != got)
            goto done;
    }
    if (ferror(in) || EVP_EncryptFinal_ex(c, buf, &n) != 1 || n != 0) goto done;
    ok = 1;
done:
    if (buf != NULL) { OPENSSL_cleanse(buf, BUF_LEN); free(buf); }
    EVP_CIPHER_CTX_free(c);
    return ok;
}

/* Creates dest + ".jtmp" (replacing a stale one) with the given permissions. */
static FILE *open_tmp(const char *dest, char **tmpPath, mode_t perms) {
    size_t len = strlen(dest);
    char *tmp = malloc(len + sizeof TMP_SUFFIX);
    FILE *f = NULL;
    int fd;
    *tmpPath = NULL;
    if (tmp == NULL) return NULL;
    memcpy(tmp, dest, len);
    memcpy(tmp + len, TMP_SUFFIX, sizeof TMP_SUFFIX);
    if (unlink(tmp) != 0 && errno != ENOENT) { free(tmp); return NULL; }
    fd = open(tmp, O_WRONLY | O_CREAT | O_EXCL, perms);
    if (fd < 0) { free(tmp); return NULL; }
    f = fdopen(fd, "wb");
    if (f == NULL) { close(fd); unlink(tmp); free(tmp); return NULL; }
    *tmpPath = tmp;
    return f;
}

/* Flushes and closes the temp file, then renames it over dest if ok, else removes it. */
static int finish_tmp(FILE *out, const char *tmp, const char *dest, int ok) {
    ok = ok && fflush(out) == 0 && fsync(fileno(out)) == 0;
    if (fclose(out) != 0) ok = 0;
    if (ok && rename(tmp, dest) != 0) ok = 0;
    if (!ok) unlink(tmp);
    return ok;
}

JNIEXPORT jstring JNICALL Java_com_JALBERO_EPLMUtiles_getStrFromJNI(JNIEnv *env, jclass clazz) {
    (void)clazz;
    return (*env)->NewStringUTF(env, LIB_NAME_VERSION);
}

JNIEXPORT jobject JNICALL Java_com_JALBERO_EPLMUtiles_setContext(JNIEnv *env, jclass clazz,
        jbyteArray pubSymKey, jint rankLevel, jint groupId, jint userId, jint fileCreateRank,
        jint delPasswordOk, jint rightDelPasswordOk, jint share, jint bossId, jint sign, jint mode) {
    engine_ctx c;
    int ok = pubSymKey != NULL && (*env)->GetArrayLength(env, pubSymKey) >= KEY_LEN;
    (void)clazz;
    memset(&c, 0, sizeof c);
    if (ok) {
        (*env)->GetByteArrayRegion(env, pubSymKey, 0, KEY_LEN, (jbyte *)c.key);
        ok = !(*env)->ExceptionCheck(env);
    }
    if (ok) {
        c.valid = 1;
        c.rankLevel = rankLevel; c.groupId = groupId; c.userId = userId;
        c.fileCreateRank = fileCreateRank; c.delPasswordOk = delPasswordOk;
        c.rightDelPasswordOk = rightDelPasswordOk; c.share = share; c.bossId = bossId;
        c.sign = sign; c.mode = mode;
    } else {
        memset(&c, 0, sizeof c);
    }
    pthread_mutex_lock(&g_lock);
    OPENSSL_cleanse(&g_ctx, sizeof g_ctx);
    g_ctx = c;
    pthread_mutex_unlock(&g_lock);
    OPENSSL_cleanse(&c, sizeof c);
    return to_boolean(env, ok);
}

JNIEXPORT jobject JNICALL Java_com_JALBERO_EPLMUtiles_isEncryptFile(JNIEnv *env, jclass clazz,
        jstring fileName) {
    const char *path;
    file_header h;
    FILE *f;
    int ok = 0;
    (void)clazz;
    if (fileName == NULL) return to_boolean(env, 0);
    path = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (path == NULL) return NULL;
    if ((f = fopen(path, "rb")) != NULL) {
        ok = read_header(f, &h);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return to_boolean(env, ok);
}

JNIEXPORT jobject JNICALL Java_com_JALBERO_EPLMUtiles_encryptFile(JNIEnv *env, jclass clazz,
        jstring fileName, jbyteArray key) {
    const char *path = NULL;
    char *tmp = NULL;
    unsigned char fk[KEY_LEN];
    engine_ctx ctx;
    file_header h;
    struct stat st;
    FILE *in = NULL, *out = NULL;
    int ok = 0;
    (void)clazz;
    if (!get_ctx(&ctx) || fileName == NULL || key == NULL
        || (*env)->GetArrayLength(env, key) != KEY_LEN)
        goto done;
    (*env)->GetByteArrayRegion(env, key, 0, KEY_LEN, (jbyte *)fk);
    if ((*env)->ExceptionCheck(env) || (path = (*env)->GetStringUTFChars(env, fileName, NULL)) == NULL)
        goto done;
    if ((in = fopen(path, "rb")) == NULL || fstat(fileno(in), &st) != 0 || !S_ISREG(st.st_mode))
        goto done;
    if (read_header(in, &h) || fseek(in, 0, SEEK_SET) != 0) goto done; /* already encrypted */
    h.mode = ctx.mode;
    h.groupId = ctx.groupId;
    h.userId = ctx.userId;
    h.fileCreateRank = ctx.fileCreateRank;
    if (!aes_block(ctx.key, fk, h.wrapped, 1) || !check_value(fk, h.check)) goto done;
    if ((out = open_tmp(path, &tmp, st.st_mode & 0777)) == NULL) goto done;
    ok = write_header(out, &h) && ctr_stream(in, out, fk);
    fclose(in);
    in = NULL;
    ok = finish_tmp(out, tmp, path, ok);
done:
    if (in != NULL) fclose(in);
    free(tmp);
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, fileName, path);
    OPENSSL_cleanse(fk, sizeof fk);
    OPENSSL_cleanse(&ctx, sizeof ctx);
    return to_boolean(env, ok);
}

JNIEXPORT jobject JNICALL Java_com_JALBERO_EPLMUtiles_decryptFile(JNIEnv *env, jclass clazz,
        jstring fileName, jint number, jstring filePath) {
    const char *path = NULL, *dest = NULL;
    char *tmp = NULL;
    unsigned char fk[KEY_LEN], chk[CHECK_LEN];
    engine_ctx ctx;
    file_header h;
    struct stat st, dst;
    FILE *in = NULL, *out = NULL;
    int ok = 0, preview = number == OP_PREVIEW;
    (void)clazz;
    memset(fk, 0, sizeof fk);
    if (!get_ctx(&ctx) || fileName == NULL || (number != OP_DECRYPT && !preview)
        || (preview && filePath == NULL))
        goto done;
    if ((path = (*env)->GetStringUTFChars(env, fileName, NULL)) == NULL) goto done;
    if (preview && (dest = (*env)->GetStringUTFChars(env, filePath, NULL)) == NULL) goto done;
    if ((in = fopen(path, "rb")) == NULL || fstat(fileno(in), &st) != 0 || !S_ISREG(st.st_mode)
        || !read_header(in, &h))
        goto done;
    if (!aes_block(ctx.key, h.wrapped, fk, 0) || !check_value(fk, chk)
        || CRYPTO_memcmp(chk, h.check, CHECK_LEN) != 0)
        goto done; /* wrong key */
    if (!(h.mode == MODE_SHARED || (h.mode == MODE_FRIENDS ? h.groupId == ctx.groupId
                                                           : h.userId == ctx.userId)))
        goto done; /* no read right */
    /* A preview must never replace its own source. */
    if (preview && stat(dest, &dst) == 0 && dst.st_dev == st.st_dev && dst.st_ino == st.st_ino)
        goto done;
    out = open_tmp(preview ? dest : path, &tmp, preview ? 0666 : (st.st_mode & 0777));
    if (out == NULL) goto done;
    ok = ctr_stream(in, out, fk);
    fclose(in);
    in = NULL;
    ok = finish_tmp(out, tmp, preview ? dest : path, ok);
done:
    if (in != NULL) fclose(in);
    free(tmp);
    if (dest != NULL) (*env)->ReleaseStringUTFChars(env, filePath, dest);
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, fileName, path);
    OPENSSL_cleanse(fk, sizeof fk);
    OPENSSL_cleanse(&ctx, sizeof ctx);
    return to_boolean(env, ok);
}

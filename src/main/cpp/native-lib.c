/*
 * native-lib: the JNI side of util/EDProcess (encKey, encVal, decKey).
 *
 * The scheme (the stub backend implements the same one in Java):
 *
 *   SECRET  = the ASCII bytes of "examprep-native-lib-v1", shared by the app and its backend.
 *   HMAC    = HMAC-SHA256 (RFC 2104 / FIPS 180-4); hex = lowercase hex digits; text is UTF-8.
 *
 *   encKey(id)  = hex(HMAC(SECRET, "key:" + id))                    -> 64 hex chars.
 *                 A null id counts as "". This is the request/response "token" header of a user:
 *                 AppUtils.getToken makes it from the stored user id (or the user name, the
 *                 temporary user name or a default id), and the backend answers each request
 *                 with the token of the user the answer concerns (the user id it logged in for
 *                 login/signup/social_login, else the form's user_idd), which the app re-sends
 *                 on its next request. Tokens carry no time, as they are chained from answer to
 *                 request for as long as the user stays logged in.
 *   decKey(key, iv, passes)
 *               = true when key equals encKey(passes) or encKey(iv) (iv is the stored user name,
 *                 passes the stored user id: AppUtils.isValidEncryption), compared in constant
 *                 time; false for a null key or when passes and iv are both null or "".
 *   encVal(val) = hex(UTF8(val) XOR PAD), PAD = HMAC(SECRET, "val"), its 32 bytes repeated
 *                 (byte i is XORed with PAD[i % 32]). A null val gives "". The backend reads a
 *                 value back by decoding the hex and XORing with the same PAD.
 *
 * Java strings are converted to standard UTF-8 here (not JNI's modified UTF-8), as
 * String.getBytes(UTF_8) does: a lone surrogate becomes '?'.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const char SECRET[] = "examprep-native-lib-v1";

/* ---- SHA-256 (FIPS 180-4) ---- */

typedef struct {
    uint32_t h[8];
    uint64_t length;
    unsigned char block[64];
    size_t used;
} sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const unsigned char *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t) p[4 * i] << 24 | (uint32_t) p[4 * i + 1] << 16 | (uint32_t) p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1;
        d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t init[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(c->h, init, sizeof init);
    c->length = 0;
    c->used = 0;
}

static void sha256_update(sha256_ctx *c, const unsigned char *p, size_t n) {
    c->length += n;
    while (n > 0) {
        size_t take = 64 - c->used;
        if (take > n)
            take = n;
        memcpy(c->block + c->used, p, take);
        c->used += take;
        p += take;
        n -= take;
        if (c->used == 64) {
            sha256_block(c, c->block);
            c->used = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, unsigned char out[32]) {
    uint64_t bits = c->length * 8;
    unsigned char pad = 0x80, zero = 0, len[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->used != 56)
        sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++)
        len[i] = (unsigned char) (bits >> (56 - 8 * i));
    sha256_update(c, len, 8);
    for (i = 0; i < 8; i++) {
        out[4 * i] = (unsigned char) (c->h[i] >> 24);
        out[4 * i + 1] = (unsigned char) (c->h[i] >> 16);
        out[4 * i + 2] = (unsigned char) (c->h[i] >> 8);
        out[4 * i + 3] = (unsigned char) c->h[i];
    }
}

/* HMAC-SHA256(SECRET, prefix + msg) */
static void hmac_secret(const char *prefix, const unsigned char *msg, size_t n, unsigned char out[32]) {
    unsigned char key[64], ipad[64], opad[64], inner[32];
    size_t klen = strlen(SECRET);
    sha256_ctx c;
    int i;
    memset(key, 0, sizeof key);
    if (klen > 64) {
        sha256_init(&c);
        sha256_update(&c, (const unsigned char *) SECRET, klen);
        sha256_final(&c, key);
    } else {
        memcpy(key, SECRET, klen);
    }
    for (i = 0; i < 64; i++) {
        ipad[i] = key[i] ^ 0x36;
        opad[i] = key[i] ^ 0x5c;
    }
    sha256_init(&c);
    sha256_update(&c, ipad, 64);
    sha256_update(&c, (const unsigned char *) prefix, strlen(prefix));
    sha256_update(&c, msg, n);
    sha256_final(&c, inner);
    sha256_init(&c);
    sha256_update(&c, opad, 64);
    sha256_update(&c, inner, 32);
    sha256_final(&c, out);
}

/* ---- Java string helpers ---- */

/* Standard UTF-8 bytes of a Java string (malloc'd, *n set); NULL string gives an empty buffer. */
static unsigned char *utf8_of(JNIEnv *env, jstring s, size_t *n) {
    jsize len = s ? (*env)->GetStringLength(env, s) : 0;
    jchar *chars = NULL;
    unsigned char *out = malloc((size_t) len * 3 + 1);
    size_t o = 0;
    jsize i;
    if (out == NULL)
        return NULL;
    if (len > 0) {
        chars = malloc((size_t) len * sizeof(jchar));
        if (chars == NULL) {
            free(out);
            return NULL;
        }
        (*env)->GetStringRegion(env, s, 0, len, chars);
    }
    for (i = 0; i < len; i++) {
        uint32_t cp = chars[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < len && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        } else if (cp >= 0xD800 && cp <= 0xDFFF) {
            cp = '?';
        }
        if (cp < 0x80) {
            out[o++] = (unsigned char) cp;
        } else if (cp < 0x800) {
            out[o++] = (unsigned char) (0xC0 | cp >> 6);
            out[o++] = (unsigned char) (0x80 | (cp & 0x3F));
        } else if (cp < 0x10000) {
            out[o++] = (unsigned char) (0xE0 | cp >> 12);
            out[o++] = (unsigned char) (0x80 | ((cp >> 6) & 0x3F));
            out[o++] = (unsigned char) (0x80 | (cp & 0x3F));
        } else {
            out[o++] = (unsigned char) (0xF0 | cp >> 18);
            out[o++] = (unsigned char) (0x80 | ((cp >> 12) & 0x3F));
            out[o++] = (unsigned char) (0x80 | ((cp >> 6) & 0x3F));
            out[o++] = (unsigned char) (0x80 | (cp & 0x3F));
        }
    }
    free(chars);
    *n = o;
    return out;
}

static void to_hex(const unsigned char *p, size_t n, char *out) {
    static const char digits[] = "0123456789abcdef";
    size_t i;
    for (i = 0; i < n; i++) {
        out[2 * i] = digits[p[i] >> 4];
        out[2 * i + 1] = digits[p[i] & 15];
    }
    out[2 * n] = '\0';
}

/* encKey of a Java string into out (65 chars); returns 0 on allocation failure. */
static int key_of(JNIEnv *env, jstring id, char out[65]) {
    size_t n;
    unsigned char mac[32];
    unsigned char *bytes = utf8_of(env, id, &n);
    if (bytes == NULL)
        return 0;
    hmac_secret("key:", bytes, n, mac);
    free(bytes);
    to_hex(mac, 32, out);
    return 1;
}

static int is_empty(JNIEnv *env, jstring s) {
    return s == NULL || (*env)->GetStringLength(env, s) == 0;
}

/* ---- JNI entry points (EDProcess is an enum; its natives are static) ---- */

JNIEXPORT jstring JNICALL
Java_com_TalviMex_android_examprep_util_EDProcess_encKey(JNIEnv *env, jclass cls, jstring id) {
    char hex[65];
    (void) cls;
    if (!key_of(env, id, hex))
        return NULL;
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_com_TalviMex_android_examprep_util_EDProcess_encVal(JNIEnv *env, jclass cls, jstring val) {
    unsigned char pad[32];
    size_t n, i;
    unsigned char *bytes;
    char *hex;
    jstring result;
    (void) cls;
    bytes = utf8_of(env, val, &n);
    if (bytes == NULL)
        return NULL;
    hex = malloc(2 * n + 1);
    if (hex == NULL) {
        free(bytes);
        return NULL;
    }
    hmac_secret("val", (const unsigned char *) "", 0, pad);
    for (i = 0; i < n; i++)
        bytes[i] ^= pad[i % 32];
    to_hex(bytes, n, hex);
    result = (*env)->NewStringUTF(env, hex);
    free(bytes);
    free(hex);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_TalviMex_android_examprep_util_EDProcess_decKey(JNIEnv *env, jclass cls, jstring key, jstring iv,
                                                         jstring passes) {
    const char *given;
    char expected[65];
    jboolean ok = JNI_FALSE;
    jstring ids[2];
    int i;
    (void) cls;
    if (key == NULL || (is_empty(env, passes) && is_empty(env, iv)))
        return JNI_FALSE;
    given = (*env)->GetStringUTFChars(env, key, NULL);
    if (given == NULL)
        return JNI_FALSE;
    ids[0] = passes;
    ids[1] = iv;
    for (i = 0; i < 2; i++) {
        size_t j;
        unsigned char diff = 0;
        if (is_empty(env, ids[i]) || !key_of(env, ids[i], expected) || strlen(given) != 64)
            continue;
        for (j = 0; j < 64; j++)
            diff |= (unsigned char) (given[j] ^ expected[j]);
        if (diff == 0)
            ok = JNI_TRUE;
    }
    (*env)->ReleaseStringUTFChars(env, key, given);
    return ok;
}

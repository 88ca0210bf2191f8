/*
 * Stand-in for the cloud object storage the app uploads photos and attachments to (Amazon S3, through
 * the AWS Android SDK's TransferUtility in app/storage/S3Provider) and for the identity service that
 * hands the SDK its temporary keys (Cognito). Part of the backend stand-in (see StubServer): the
 * run's hosts file points the bucket hosts the code names at the stub server.
 * - The SDK's PutObject (https://<bucket>.s3.amazonaws.com/<key>, plain or aws-chunked body) keeps the
 *   object in the store under its key and answers the ETag (MD5) that the SDK checks.
 * - GET serves the object back at each URL form the app builds: http://<bucket>/<key>,
 *   http(s)://s3.amazonaws.com/<bucket>/<key> and the virtual-host form. Objects are kept by key:
 *   the app uploads to one bucket of a pair and builds its URL with the other. While the store's
 *   storageDown is set, a PutObject is answered 503 (Service Unavailable) and nothing is kept.
 * - Cognito's GetId and GetCredentialsForIdentity answer a new identity and keys for it; the stub
 *   checks no signature.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

class StorageApis {

    private final Store store;

    StorageApis(Store store) { this.store = store; }

    void serve(HttpExchange ex) throws IOException {
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            identity(ex, target.substring(target.indexOf('.') + 1));
            return;
        }
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":[0-9]+$", "");
        String path = ex.getRequestURI().getPath().substring(1);
        // path style (s3.amazonaws.com/<bucket>/<key>) drops the bucket; the other forms name it in the host
        String key = host.matches("s3[.-].*amazonaws\\.com") ? path.substring(path.indexOf('/') + 1 == 0 ? path.length() : path.indexOf('/') + 1) : path;
        if (ex.getRequestMethod().equals("HEAD") && key.isEmpty()) {
            // the SDK asks a bucket's region (HeadBucket) before its first upload
            ex.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
            reply(ex, 200, new byte[0], null);
            return;
        }
        if (ex.getRequestMethod().equals("PUT")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            byte[] body = buf.toByteArray();
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
            if (store.storageDown) {
                reply(ex, 503, new byte[0], null);
                return;
            }
            store.objects.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            reply(ex, 200, new byte[0], null);
            return;
        }
        byte[] object = store.objects.get(key);
        reply(ex, object == null ? 404 : 200, object == null ? new byte[0] : object,
                key.endsWith(".png") ? "image/png" : "application/octet-stream");
    }

    /** Cognito: GetId → a new identity; GetCredentialsForIdentity → keys for an hour. */
    private void identity(HttpExchange ex, String action) throws IOException {
        ex.getRequestBody().readAllBytes();
        JsonObject o = new JsonObject();
        o.addProperty("IdentityId", "us-east-1:" + UUID.randomUUID());
        if (action.equals("GetCredentialsForIdentity")) {
            JsonObject keys = new JsonObject();
            keys.addProperty("AccessKeyId", "STUB" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            keys.addProperty("SecretKey", UUID.randomUUID().toString());
            keys.addProperty("SessionToken", UUID.randomUUID().toString());
            keys.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            o.add("Credentials", keys);
        }
        reply(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8), "application/x-amz-json-1.1");
    }

    /** aws-chunked: "<hex size>;chunk-signature=…\r\n<data>\r\n" … ending with a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

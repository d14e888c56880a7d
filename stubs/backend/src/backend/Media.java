// Stand-in for the app's backend, used only for tests and local runs: the media server on port 80
// (uploaded avatars from memory, seed images, videos and downloads from the files directory), also
// answering the app update's download on port 443.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Media {
    private final State s;
    private final Path dir;

    Media(State s, Path dir) {
        this.s = s;
        this.dir = dir.toAbsolutePath().normalize();
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = s.media.get(path);
        Path f = dir.resolve(path.substring(1)).normalize();
        if (body == null && f.startsWith(dir) && Files.isRegularFile(f)) body = Files.readAllBytes(f);
        if (body == null) {
            Backend.reply(ex, 404, Backend.TEXT, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        Backend.reply(ex, 200, type == null ? "application/octet-stream" : type, body);
    }
}

package gg.melravel.bookshelf.infraction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.fppt.jedismock.RedisServer;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.mongo.MongoLauncher;

class MongoInfractionTest extends ServerTest {

    private RedisServer redis;

    @Override
    protected void beforeStart() throws IOException {
        redis = RedisServer.newRedisServer().start();
        File config = new File(folder, "plugins/Bookshelf/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), """
                version: 2
                networking:
                  redis: {enabled: true, host: 127.0.0.1, port: %d}
                  mongodb:
                    enabled: true
                    uri: %s
                    database: bookshelf
                    collections: {players: players, infractions: infractions, ips: ips}
                """.formatted(redis.getBindPort(), MongoLauncher.start(0)));
    }

    @AfterEach
    void stopRedis() throws IOException {
        // The server first, so the plug-in still reaches Redis while it shuts down.
        server.stop();
        redis.stop();
    }

    // Mongo storage answers on other threads; give it a second.
    private List<String> runAndWait(String line) {
        List<String> out = run(line);
        out.addAll(server.ticks(20));
        return out;
    }

    @Test
    void banHistoryAndAltsLiveInMongo() {
        runAndWait("join Bea 10.0.0.7");
        runAndWait("join Carl 10.0.0.7");
        runAndWait("ban Bea x -d 1h");
        assertTrue(has(run("join Bea 10.0.0.7"), "(login refused) YOU ARE BANNED"));
        assertTrue(has(runAndWait("infractions Bea"), "Ban"));
        List<String> alts = runAndWait("alts Carl");
        assertTrue(has(alts, "Bea") && has(alts, "Carl"));
    }
}

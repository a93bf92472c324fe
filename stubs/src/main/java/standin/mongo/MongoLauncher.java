// Stand-in for a MongoDB server: launches the served in-memory mongo-java-server (not served by any registry here).
package standin.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoLauncher {
    // Binds on 127.0.0.1 (port 0 = a free port) and returns the connection string.
    public static String start(int port) {
        var server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 27017));
        Thread.currentThread().join();
    }
}

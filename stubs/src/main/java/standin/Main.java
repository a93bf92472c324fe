// Stand-in Paper server: the entry point. `java -jar bookshelf-stubs-<version>-server.jar <serverFolder>`, then one
// console line a step on stdin; `stop` or the end of input stops the server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = StandInServer.start(new File(args.length > 0 ? args[0] : "server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }
}

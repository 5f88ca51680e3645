/*
 * Starts the stub as a separate JVM by launching its source file directly, passing the port and
 * the data file path on the command line. The data file sits in a fresh temporary directory; it is
 * copied from stubs/traffic-data.properties at construction and on every reset, and setData edits
 * it in place. reports reads reports.log from the same directory. Both stubs paths are relative,
 * so the working directory must be the project root.
 */
package pitb.gov.pk.traffic.status;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs stubs/TrafficApiStub.java as a process on a free port, on its own copy of the stub's data.
 */
public class StubServer {

    public final String baseUrl;
    private final File mDataFile;
    private final File mReports;
    private final Process mProcess;

    public StubServer() throws Exception {
        File dir = Files.createTempDirectory("traffic-stub").toFile();
        mDataFile = new File(dir, "traffic-data.properties");
        mReports = new File(dir, "reports.log");
        // The data file must exist before the process starts, since its path is part of the
        // command line.
        reset();
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed again so the stub
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // java.home selects the JVM running the tests. Launching a .java file directly needs Java
        // 11 or later, and inheritIO sends the stub's output to this console.
        mProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TrafficApiStub.java",
                String.valueOf(port), mDataFile.getPath()).inheritIO().start();
        baseUrl = "http://127.0.0.1:" + port + "/index.php/api";
        // Tries to connect every 100 ms for up to 60 000 ms, since the stub has to compile before
        // it listens; the first accepted connection ends the wait.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                // still starting
            }
        }
        throw new IllegalStateException("stub did not start");
    }

    /**
     * Back to the shipped data, with no report stored.
     */
    public void reset() throws IOException {
        // REPLACE_EXISTING lets reset overwrite the changes setData made for the previous test.
        Files.copy(new File("stubs/traffic-data.properties").toPath(), mDataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(mReports.toPath());
    }

    /**
     * Sets a key of the stub's data, or removes it when value is null.
     */
    public void setData(String key, String value) throws IOException {
        // Loads, changes and stores the whole file; Properties.store writes the keys in its own
        // order, without the original file's comments.
        Properties data = new Properties();
        try (FileReader in = new FileReader(mDataFile)) {
            data.load(in);
        }
        if (value == null) {
            data.remove(key);
        } else {
            data.setProperty(key, value);
        }
        try (FileWriter out = new FileWriter(mDataFile)) {
            data.store(out, null);
        }
    }

    public List<String> reports() throws IOException {
        // Each line is one stored report. Before any report the file is absent, so the result is
        // an empty list rather than an exception.
        return mReports.exists() ? Files.readAllLines(mReports.toPath()) : new ArrayList<String>();
    }

    public void stop() {
        mProcess.destroy();
    }
}

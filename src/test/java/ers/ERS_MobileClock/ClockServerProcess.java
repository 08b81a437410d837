package ers.ERS_MobileClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The clock server's stand-in, started as the README starts it: java stubs/ClockServer.java PORT DATAFILE. */
final class ClockServerProcess {
    final String url;
    private final Process process;
    private final List<String> requests = new ArrayList<>();

    ClockServerProcess() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ClockServer.java", "0",
                "stubs/clock-data.txt").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.contains("http://")) {
            throw new IOException("clock server did not start: " + first);
        }
        url = first.substring(first.indexOf("http://"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (requests) {
                        requests.add(line);
                    }
                }
            } catch (IOException e) {
                // the server has ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Whether the server has answered a request whose logged line holds the text. */
    boolean answered(String text) {
        synchronized (requests) {
            return requests.stream().anyMatch(line -> line.contains(text));
        }
    }

    /** A request to the server as another of its clients (another device, the web office) makes it. */
    String send(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream()) {
                body.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}

/*
 * Receives raw print jobs on loopback and stores them instead of printing. A job counts only once
 * the client closes its side, since the stub reads to the end of the stream.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a network (ESC/POS over TCP, "port 9100") receipt printer, a device that can't be
 * had here. It listens on 127.0.0.1, reads each connection to its end as one print job, keeps the
 * bytes (job-N.bin in the given folder) and says how many bytes arrived.
 * Run: java stubs/NetworkPrinterStub.java PORT JOBS_FOLDER
 */
public final class NetworkPrinterStub {
    private final ServerSocket server;
    private final Path folder;
    /** The bytes of each job received, in order. */
    public final List<byte[]> jobs = Collections.synchronizedList(new ArrayList<>());

    private NetworkPrinterStub(int port, Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "NetworkPrinterStub");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the printer on 127.0.0.1 (port 0 picks a free one). */
    public static NetworkPrinterStub start(int port, Path folder) throws IOException {
        return new NetworkPrinterStub(port, folder);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] bytes = in.readAllBytes();
                Path file = folder.resolve("job-" + (jobs.size() + 1) + ".bin");
                Files.write(file, bytes);
                jobs.add(bytes);
                System.out.println("NetworkPrinterStub: job " + jobs.size() + ": " + bytes.length + " bytes -> " + file);
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("NetworkPrinterStub: " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        NetworkPrinterStub printer = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("NetworkPrinterStub: listening on 127.0.0.1:" + printer.port());
        Thread.currentThread().join();
    }
}

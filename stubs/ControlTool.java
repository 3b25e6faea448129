// A plain stand-in for the control tool that commands many clients; the real tool is not
// rebuilt here. It listens on 127.0.0.1 (port 2002, or the first argument), prints each message
// a client writes as "<client address:port> <text>", and sends each line typed on standard input
// to every connected client as one write, e.g. "1:101|102".
//
// Run: java stubs/ControlTool.java [port]

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlTool {

    private static final List<Socket> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2002;
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        System.out.println("# control tool stand-in listening on 127.0.0.1:" + port);

        Thread console = new Thread(ControlTool::readConsole);
        console.setDaemon(true);
        console.start();

        while (true) {
            Socket client = server.accept();
            clients.add(client);
            System.out.println("# " + name(client) + " connected");
            new Thread(() -> receive(client)).start();
        }
    }

    /** Prints whatever one read() returns as one message; the client writes without framing. */
    private static void receive(Socket client) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = client.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                System.out.println(name(client) + " " + new String(buffer, 0, count, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // dropped below
        }
        drop(client);
    }

    /** Sends each typed line, without a newline, to every connected client. */
    private static void readConsole() {
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = console.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                for (Socket client : clients) {
                    try {
                        OutputStream out = client.getOutputStream();
                        out.write(bytes);
                        out.flush();
                    } catch (IOException e) {
                        drop(client);
                    }
                }
                System.out.println("# sent " + line + " to " + clients.size() + " client(s)");
            }
        } catch (IOException e) {
            System.err.println("standard input: " + e);
        }
    }

    private static void drop(Socket client) {
        if (clients.remove(client)) {
            System.out.println("# " + name(client) + " disconnected");
        }
        try {
            client.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static String name(Socket client) {
        return client.getInetAddress().getHostAddress() + ":" + client.getPort();
    }
}

// Stand-in for the whiteboard system's SGS (9050) and FTS (9060) services, which this service
// configures but does not run: a plain TCP listener on 127.0.0.1 for each port given, since a
// save's validation only connects to them. Run: java stubs/ServicePorts.java 9050 9060
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServicePorts {

	public static void main(String[] args) throws IOException {
		for (String port : args) {
			ServerSocket server = new ServerSocket(Integer.parseInt(port), 50, InetAddress.getByName("127.0.0.1"));
			new Thread(() -> {
				while (true) {
					try (Socket client = server.accept()) {
						// the connection itself is the answer
					} catch (IOException e) {
						return;
					}
				}
			}).start();
		}
	}
}

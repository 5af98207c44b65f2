// Stand-in for the vote site, on the loopback address: answers the votes (UDP 7788)
// and prints the players' join and quit reports (TCP 7789). Started with the site's key.
package votesite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class VoteSite {
	private final DatagramSocket votes;
	private final ServerSocket reports;
	private final Map<String, Long> lastVote = new HashMap<String, Long>();

	private final Thread answering;
	private final Thread reporting;

	public VoteSite(final String key) throws IOException {
		votes = new DatagramSocket(7788, InetAddress.getLoopbackAddress());
		reports = new ServerSocket(7789, 50, InetAddress.getLoopbackAddress());
		answering = new Thread() {
			public void run() {
				try {
					while (true) {
						answer(key);
					}
				} catch (IOException e) {
					// site ferme
				}
			}
		};
		reporting = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = reports.accept();
						System.out.println("Report "
								+ new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
						socket.close();
					}
				} catch (IOException e) {
					// site ferme
				}
			}
		};
		answering.start();
		reporting.start();
	}

	// Vote : key,name,player address,version,mac
	private void answer(String key) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		votes.receive(packet);
		String vote = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		String[] fields = vote.split(",");
		Long last = lastVote.get(fields[1]);
		String answer = "VALID";
		if (!fields[0].equals(key)) {
			answer = "INVALID";
		} else if (last != null && System.currentTimeMillis() - last < 2 * 3600 * 1000) {
			answer = "REFUSE";
		} else {
			lastVote.put(fields[1], System.currentTimeMillis());
		}
		System.out.println("Vote " + vote + " : " + answer);
		byte[] data = answer.getBytes("UTF-8");
		votes.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
	}

	// Ferme le site et attend que ses ports soient libres
	public void close() throws IOException, InterruptedException {
		votes.close();
		reports.close();
		answering.join();
		reporting.join();
	}

	public static void main(String[] args) throws IOException {
		new VoteSite(args[0]);
	}
}

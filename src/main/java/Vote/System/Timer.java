/*
 * Broadcasts to the whole server the text that VoteSystem.AutoAnnounce builds from
 * VoteSystem.MSGAnnounce, each time the scheduler runs it.
 */
package Vote.System;

// Annonce automatique du vote, lancee par AnnounceAutoTimer
public class Timer implements Runnable {

	private final VoteSystem plugin;

	public Timer(VoteSystem plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		plugin.getServer().broadcastMessage(VoteSystem.AutoAnnounce(VoteSystem.MSGAnnounce));
	}
}

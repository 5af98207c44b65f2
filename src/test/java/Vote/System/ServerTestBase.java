/*
 * Gives each test a fresh plugin run: statics reset, console output captured, config.yml and the
 * vote log deleted, a VoteSite opened, and the Server loaded twice, first to write the default
 * config, then to read it with server set to localhost. run, tick, config, set and code are the
 * helpers the tests use; run and tick clear the capture first, so they return only the output they
 * caused.
 */
package Vote.System;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;

import votesite.VoteSite;

// Demarre le serveur de remplacement avec MineTop dans un dossier neuf, et lit ce que sa console affiche
public abstract class ServerTestBase {

	static final String KEY = "0123456789";
	static final Map<Field, Object> defaults = new HashMap<Field, Object>();
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	VoteSite site;

	static {
		// Chaque test part des valeurs de VoteSystem a son chargement, comme un serveur qui demarre
		try {
			// Records VoteSystem's non-final statics as they are when the class loads, before any
			// test changes them.
			for (Field field : VoteSystem.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					defaults.put(field, field.get(null));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void firstStart() throws Exception {
		for (Map.Entry<Field, Object> value : defaults.entrySet()) {
			value.getKey().set(null, value.getValue());
		}
		System.setOut(new PrintStream(out, true, "UTF-8"));
		new File("plugins").mkdir();
		// With both files gone, the next load writes the defaults as on a first start.
		VoteSystem.configfile.delete();
		VoteSystem.votelog.delete();
		site = new VoteSite(KEY);
		restart();
		set("server", "localhost");
		restart();
	}

	@After
	public void closeSite() throws Exception {
		// Closing frees ports 7788 and 7789 for the next test's site.
		site.close();
	}

	void restart() throws Exception {
		server = new Server();
		server.load(getClass().getClassLoader());
	}

	String printed() throws IOException {
		return out.toString("UTF-8");
	}

	String run(String... lines) throws IOException {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return printed();
	}

	String tick(long count) throws IOException {
		out.reset();
		server.getScheduler().tick(count);
		return printed();
	}

	String config() throws IOException {
		return new String(Files.readAllBytes(VoteSystem.configfile.toPath()), "UTF-8");
	}

	void set(String key, String value) throws IOException {
		// Rewrites the first indented line with this key, keeping its indent; the value is raw
		// YAML, so set("delay", "2") turns "delay: 50" into "delay: 2", and strings must carry
		// their own quotes.
		String yml = config().replaceFirst("(?m)^( +" + key + ":).*$", "$1 " + value);
		Files.write(VoteSystem.configfile.toPath(), yml.getBytes("UTF-8"));
	}

	String code(String player) throws IOException {
		Matcher code = Pattern.compile("/minevote ([a-z]{5})").matcher(run(player + " /minevote"));
		assertTrue(code.find());
		return code.group(1);
	}
}

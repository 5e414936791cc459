/*
 * Builds two local git repositories once for the class and points the repository fixture's static
 * clone URLs at them. The tests then drive the repository node's context menu in the sites view to
 * check that each menu item clones its own URL into the workspace root. The URL fields on RepoNode
 * are shared by every test, so the failure test swaps the HTTP URL for an empty folder and
 * restores it in a finally block. runMenuItem always hides the menu afterwards, so a failing click
 * does not leave it open for the next test.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;
import com.galroto.desktop.tests.Fixtures.RepoNode;
import com.galroto.desktop.views.GalroToSiteView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The repository node's context menu hands its clone URL to the (stand-in) EGit clone command. */
public class CloneTest {

	/**
	 * Set once in makeRepositories; the tests use them to know which folder name the clone should
	 * get.
	 */
	private static Path httpRepo, sshRepo;

	@BeforeClass
	public static void makeRepositories() throws Exception {
		httpRepo = repository("http");
		sshRepo = repository("ssh");
		// The HTTP URL is a plain file system path while the SSH URL is a file: URI, and git
		// accepts either as the location of a local repository.
		RepoNode.httpUrl = httpRepo.toString();
		RepoNode.sshUrl = sshRepo.toUri().toString();
	}

	@Test
	public void httpActionClonesTheHttpUrl() throws Exception {
		runMenuItem("Clone Git Repository (HTTP URL)");
		// The clone lands in a folder named after the repository's temp folder, so finding
		// http.txt there shows the HTTP item cloned the HTTP repository.
		assertTrue(clone(httpRepo).resolve("http.txt").toFile().isFile());
	}

	@Test
	public void sshActionClonesTheSshUrl() throws Exception {
		runMenuItem("Clone Git Repository (SSH URL)");
		assertTrue(clone(sshRepo).resolve("ssh.txt").toFile().isFile());
	}

	@Test
	public void failedCloneIsLoggedAsError() throws Exception {
		List<IStatus> logged = new ArrayList<IStatus>();
		// Keeps only statuses logged by this plug-in, since other plug-ins may log during the run.
		ILogListener listener = (status, plugin) -> {
			if (Activator.PLUGIN_ID.equals(status.getPlugin())) {
				logged.add(status);
			}
		};
		Platform.addLogListener(listener);
		// Kept so the finally block can put the shared URL back for the other tests.
		String httpUrl = RepoNode.httpUrl;
		try {
			// A new empty temp folder holds no git repository, so the clone has to fail.
			RepoNode.httpUrl = Files.createTempDirectory("norepo").toString();
			runMenuItem("Clone Git Repository (HTTP URL)");
		} finally {
			RepoNode.httpUrl = httpUrl;
			Platform.removeLogListener(listener);
		}
		// Exactly one status is expected: an error whose exception is the command's
		// ExecutionException.
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertTrue(logged.get(0).getException() instanceof ExecutionException);
	}

	/** A repository with one commit adding NAME.txt, in a new temp folder whose name starts with NAME. */
	private static Path repository(String name) throws Exception {
		Path dir = Files.createTempDirectory(name);
		Files.writeString(dir.resolve(name + ".txt"), name);
		// The -q flags keep git quiet, and the commit passes its user name and email through -c so
		// it does not depend on the machine's git configuration.
		git(dir, "init", "-q");
		git(dir, "add", ".");
		git(dir, "-c", "user.name=t", "-c", "user.email=t@localhost", "commit", "-q", "-m", name);
		return dir;
	}

	private static void git(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of("git"));
		command.addAll(List.of(args));
		// inheritIO sends git's output to the test console; a nonzero exit code fails the setup.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
		assertEquals(0, process.waitFor());
	}

	/** Where the clone command puts the clone of the repository. */
	private static Path clone(Path repository) {
		// This is the workspace root on disk; the clone is expected in a child folder named like
		// the source folder, so a temp folder called http123 gives a clone folder http123 under
		// the root.
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		return new File(root, repository.getFileName().toString()).toPath();
	}

	/** Selects Test Sites > Repository in the GalroTo Sites view and runs the item of its context menu. */
	private static void runMenuItem(String text) throws Exception {
		Tree tree = ((GalroToSiteView) UI.showView(Activator.SITE_VIEW_ID)).getTreeViewer().getTree();
		// Expanding Test Sites makes TestRoot create its children, so the Repository item exists
		// to be selected.
		UI.select(tree, UI.find(UI.expand(tree, "Test Sites").getItems(), "Repository"));
		try {
			UI.click(tree.getMenu(), text);
		} finally {
			// Sending Hide closes the context menu even when the click threw, and the spin lets
			// the pending UI events run before the next test.
			tree.getMenu().notifyListeners(SWT.Hide, new Event());
			UI.spin(100);
		}
	}
}

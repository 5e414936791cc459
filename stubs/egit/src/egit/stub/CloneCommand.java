// Stand-in for EGit's clone command: replaces the EGit "Clone Git Repository" handler.
// It runs "git clone URI DIR" into a new folder of the workspace location.
package egit.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;

public class CloneCommand extends AbstractHandler {
    private final String uri;

    public CloneCommand() {
        this(null);
    }

    public CloneCommand(String uri) {
        this.uri = uri;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Without a URI this stub throws; EGit's clone command instead opens its clone wizard,
        // whereas this stub clones straight into the workspace folder without one.
        if (uri == null || uri.isBlank()) {
            throw new ExecutionException("No repository URI to clone");
        }
        File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        String name = uri.replaceAll("[/\\\\]+$", "").replaceAll("^.*[/\\\\:]", "").replaceAll("\\.git$", "");
        if (name.isEmpty()) {
            name = "repository";
        }
        File dir = new File(root, name);
        for (int i = 2; dir.exists(); i++) {
            dir = new File(root, name + "-" + i);
        }
        ProcessBuilder pb = new ProcessBuilder("git", "clone", uri, dir.getPath()).redirectErrorStream(true);
        pb.environment().put("GIT_TERMINAL_PROMPT", "0");
        try {
            Process p = pb.start();
            p.getOutputStream().close();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int code = p.waitFor();
            if (code != 0) {
                throw new ExecutionException("git clone " + uri + " failed (exit " + code + "): " + output.trim());
            }
        } catch (IOException e) {
            throw new ExecutionException("Cannot run git clone " + uri + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException("Interrupted while cloning " + uri, e);
        }
        return null;
    }
}

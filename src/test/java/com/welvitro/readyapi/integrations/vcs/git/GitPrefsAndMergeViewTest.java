/*
 * Exercises the Git preferences page and the Swing parts of the merge-conflict view, using a real
 * git executable on repositories built in a temporary folder. Each test runs under a fresh core
 * whose settings file lives in that folder; the earlier core is put back afterwards. The git
 * helper adds a committer identity to every command, and run starts the process, collects its
 * merged output and waits up to thirty seconds. The conflict test produces a real conflicted merge
 * and reads both sides from the index. It feeds them into merge tree nodes and checks how the
 * trees' cell renderer and the property panel show them.
 */
package com.welvitro.readyapi.integrations.vcs.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.actions.git.GitPrefs;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui.BaseUIMergeTreeNode;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.PropertyPanel;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTree;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.TreeType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the Git preferences page and the merge-conflict view parts, on a local repository.
 */
class GitPrefsAndMergeViewTest {
    @TempDir
    Path dir;

    private SoapUICore previous;
    private Settings settings;

    @BeforeEach
    void core() {
        previous = ApplicationEnvironment.getSoapUICore();
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), false);
        // Taken from the environment after the swap, so these are the settings of the new core and
        // its file.
        settings = ApplicationEnvironment.getSettings();
    }

    @AfterEach
    void restore() {
        // Reinstates the core that was active before core() ran.
        ApplicationEnvironment.setSoapUICore(previous, false);
    }

    @Test
    void gitPageReadsAndWritesTheSettingsAndItsGitRunsOnALocalRepository() throws Exception {
        settings.setString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, "/usr/bin/git");
        settings.setBoolean(GitPrefs.UPDATE_PROJECT_ON_LOAD_SETTING, false);
        GitPrefs prefs = new GitPrefs();
        // setFormValues copies the stored settings into the form, which reports the boolean as the
        // string "false".
        prefs.setFormValues(settings);
        assertEquals("/usr/bin/git", prefs.getForm().getComponentValue("Path to Git executable"));
        assertEquals("false", prefs.getForm().getComponentValue("Update project on load"));

        prefs.getForm().setComponentValue("Update project on load", "true");
        // getFormValues writes the edited form back into the settings, so the string "true"
        // becomes a stored boolean.
        prefs.getFormValues(settings);
        assertTrue(settings.getBoolean(GitPrefs.UPDATE_PROJECT_ON_LOAD_SETTING));

        // the stored executable works on a repository
        Path repo = Files.createDirectories(dir.resolve("repo"));
        // Read back from the settings, so the commands below run with exactly the executable path
        // the page stored.
        String git = settings.getString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, null);
        git(git, repo, "init", "-q");
        Files.writeString(repo.resolve("project.xml"), "<project/>");
        git(git, repo, "add", "project.xml");
        git(git, repo, "commit", "-q", "-m", "first");
        // rev-parse prints the full SHA-1 object name of 40 hex characters, so this length shows
        // that a commit exists.
        assertEquals(40, git(git, repo, "rev-parse", "HEAD").trim().length());
    }

    @Test
    void withoutAFormTheStoredGitPathIsKept() {
        settings.setString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, "/opt/git/bin/git");
        GitPrefs prefs = new GitPrefs();
        // getValues reads the settings into a name-to-value map with no form involved; storeValues
        // later writes that map back.
        StringToStringMap values = prefs.getValues(settings);
        // an unset "update on load" reads as its default, on
        assertTrue(values.getBoolean("Update project on load"));
        values.put("Update project on load", false);
        prefs.storeValues(values, settings);
        // The map never touched the path, and the stored executable is still there after
        // storeValues.
        assertEquals("/opt/git/bin/git", settings.getString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, null));
        assertFalse(settings.getBoolean(GitPrefs.UPDATE_PROJECT_ON_LOAD_SETTING));
    }

    @Test
    void conflictOfALocalMergeIsShownByTheTreesAndThePropertyPanel() throws Exception {
        Path repo = Files.createDirectories(dir.resolve("merge"));
        // This test calls git by name, so it relies on git being on the PATH.
        git("git", repo, "init", "-q");
        write(repo, "{\"name\":\"base\"}");
        git("git", repo, "add", "project.json");
        git("git", repo, "commit", "-q", "-m", "base");
        git("git", repo, "checkout", "-q", "-b", "theirs");
        write(repo, "{\"name\":\"remote\"}");
        git("git", repo, "commit", "-q", "-am", "theirs");
        // Checking out "-" returns to the branch that was current before "theirs" was created.
        git("git", repo, "checkout", "-q", "-");
        write(repo, "{\"name\":\"local\"}");
        git("git", repo, "commit", "-q", "-am", "ours");
        // Both branches changed the same line, so the merge stops with a conflict and a non-zero
        // exit; mustSucceed is false to allow that.
        run(repo, List.of("git", "merge", "-q", "theirs"), false);
        // During a conflict, the index holds stage 2 for our side and stage 3 for theirs; show
        // prints the content of each stage.
        String ours = git("git", repo, "show", ":2:project.json");
        String theirs = git("git", repo, "show", ":3:project.json");

        // local tree: the conflicting node is a conflict row, painted in the local conflict colour and bold
        BaseUIMergeTreeNode root = new BaseUIMergeTreeNode("project", "", null, State.UNCHANGED);
        BaseUIMergeTreeNode local = new BaseUIMergeTreeNode("project.json", ours, null, State.CONFLICT);
        root.add(local);
        MergeConflictTree localTree = new MergeConflictTree(new DefaultTreeModel(root), TreeType.LOCAL);
        // The root is visible and takes row 0, so the single CONFLICT child sits at row 1 and is
        // the only conflict row.
        assertEquals(Set.of(1), localTree.getConflictRows());
        JLabel cell = render(localTree, local, 1, false);
        assertEquals(MergeConflictTreeProperties.LOCAL_CONFLICT_ROW_BACKGROUND_COLOR, cell.getBackground());
        // Masks the style so the check holds whatever other style bits are set alongside bold.
        assertEquals(Font.BOLD, cell.getFont().getStyle() & Font.BOLD);

        // the selected node's value, pretty-printed
        PropertyPanel panel = new PropertyPanel();
        // The panel listens for selection changes, so selecting row 1 below pushes that node's
        // value into its text area.
        localTree.addTreeSelectionListener(panel);
        localTree.setSelectionRow(1);
        RSyntaxTextArea text = find(panel, RSyntaxTextArea.class).get(0);
        assertEquals(SyntaxConstants.SYNTAX_STYLE_JSON, text.getSyntaxEditingStyle());
        // The stored value is one line ending in a newline, and the panel shows it as indented
        // JSON: two spaces deep, a space on both sides of the colon, no trailing newline.
        assertEquals("{\n  \"name\" : \"local\"\n}", text.getText());

        // result tree: a conflict resolved with their side takes the remote colour
        BaseUIMergeTreeNode resultRoot = new BaseUIMergeTreeNode("project", "", null, State.UNCHANGED);
        BaseUIMergeTreeNode result = new BaseUIMergeTreeNode("project.json", theirs, null, State.CONFLICT);
        // A CONFLICT node whose merge state is set to CHANGED_THEIRS is the resolved case that the
        // result tree paints in the remote conflict colour.
        result.setMergeState(State.CHANGED_THEIRS);
        BaseUIMergeTreeNode removed = new BaseUIMergeTreeNode("old.json", "", null, State.REMOVED_OURS);
        resultRoot.add(result);
        resultRoot.add(removed);
        MergeConflictTree resultTree = new MergeConflictTree(new DefaultTreeModel(resultRoot), TreeType.RESULT);
        assertEquals(MergeConflictTreeProperties.REMOTE_CONFLICT_ROW_BACKGROUND_COLOR, render(resultTree, result, 1, false).getBackground());
        JLabel removedCell = render(resultTree, removed, 2, false);
        // In the result tree, a node removed on our side is rendered struck through, using HTML in
        // the label text.
        assertEquals("<html><strike>old.json</strike></html>", removedCell.getText());
        assertEquals(MergeConflictTreeProperties.RESULT_REMOVED_ROW_BACKGROUND_COLOR, removedCell.getForeground());
    }

    @Test
    void propertyPanelShowsXmlPrettyAndOtherTextPlain() {
        BaseUIMergeTreeNode root = new BaseUIMergeTreeNode("root", "", null, State.UNCHANGED);
        BaseUIMergeTreeNode xml = new BaseUIMergeTreeNode("xml", "<a><b>1</b></a>", null, State.CHANGED_OURS);
        BaseUIMergeTreeNode plain = new BaseUIMergeTreeNode("plain", "just text", null, State.ADDED_THEIRS);
        root.add(xml);
        root.add(plain);
        // A REMOTE tree is used here; what the panel shows depends on the selected value's
        // content, XML or plain text.
        MergeConflictTree tree = new MergeConflictTree(new DefaultTreeModel(root), TreeType.REMOTE);
        PropertyPanel panel = new PropertyPanel();
        tree.addTreeSelectionListener(panel);
        RSyntaxTextArea text = find(panel, RSyntaxTextArea.class).get(0);

        tree.setSelectionRow(1);
        assertEquals(SyntaxConstants.SYNTAX_STYLE_XML, text.getSyntaxEditingStyle());
        // XML is re-indented three spaces per level; contains rather than equals leaves room for
        // other text around the element.
        assertTrue(text.getText().contains("<a>\n   <b>1</b>\n</a>"), text.getText());

        tree.setSelectionRow(2);
        assertEquals(SyntaxConstants.SYNTAX_STYLE_NONE, text.getSyntaxEditingStyle());
        assertEquals("just text", text.getText());

        // clearing the selection keeps the last value
        tree.clearSelection();
        assertEquals("just text", text.getText());
    }

    private static JLabel render(MergeConflictTree tree, Object node, int row, boolean selected) {
        // Asks the tree's renderer for one node's component: selected only if asked, expanded, a
        // leaf, at the given row and without focus.
        return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, selected, true, true, row, false);
    }

    private static void write(Path repo, String json) throws IOException {
        // Every version ends with a newline, so the three versions differ only in the name value
        // and the conflict falls on that one line.
        Files.writeString(repo.resolve("project.json"), json + "\n");
    }

    private static String git(String git, Path repo, String... args) throws Exception {
        // The committer identity is given with -c on every command, so commits work without any
        // user setting in git's own config.
        List<String> command = new ArrayList<>(List.of(git, "-c", "user.name=Tester", "-c", "user.email=tester@example.com"));
        command.addAll(List.of(args));
        return run(repo, command, true);
    }

    private static String run(Path repo, List<String> command, boolean mustSucceed) throws Exception {
        // stderr is merged into stdout so a failing command's message shows in the assertion text.
        // All output is read before waiting so the child cannot block on a full pipe.
        Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails the test if the process has not ended within thirty seconds.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        if (mustSucceed) {
            assertEquals(0, process.exitValue(), out);
        }
        return out;
    }

    /**
     * Depth-first collection of every component of the given type, in tree order, including
     * matches nested inside other matches.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(find((Container) child, type));
            }
        }
        return result;
    }
}

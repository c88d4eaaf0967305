/*
 * These tests drive the application through the TestFX robot: they click menus, type into dialogs
 * and the file chooser, and then read the outcome from the scene graph, from canvas snapshots or
 * from files on disk. The menu, newFolder and addCard helpers wrap the click sequences the tests
 * reuse. The buttons helper walks a fixed layout of the root BorderPane, so the tests depend on
 * that layout. Export results are written to the working directory and compared byte for byte
 * against Shift-JIS text.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Drives the program in its real window: its menu, dialogs, buttons, canvas and the GTK file chooser.
 */
@ExtendWith(ApplicationExtension.class)
class s20a1075Test extends FxRobot {
	/**
	 * Expected file contents are encoded with this charset so they can be compared as raw bytes.
	 */
	private static final Charset SJIS = Charset.forName("Shift-JIS");
	private Stage stage;

	/**
	 * TestFX runs this before each test with a fresh stage, which is kept for reading the title
	 * and the scene root.
	 */
	@Start
	void start(Stage stage) throws Exception {
		this.stage = stage;
		new s20a1075().start(stage);
	}

	private void menu(String item) {
		clickOn("フォルダ").clickOn(item);
	}

	private void newFolder(String name) {
		menu("新規作成");
		// This assumes the dialog's only or first text field is the name field.
		clickOn(".text-field").write(name).clickOn("作成");
	}

	private void addCard(String front, String back) {
		// TAB moves focus from the front field to the back field. The #addbt button exists only
		// while some folder exists.
		clickOn("#addbt").write(front).type(KeyCode.TAB).write(back).clickOn("追加");
	}

	/** The texts of the buttons in the folder pane (0) or the card pane (1). */
	private List<String> buttons(int pane) {
		// The root must be a BorderPane whose center HBox holds two VBoxes containing only
		// Buttons. Any other node type throws ClassCastException.
		HBox hb = (HBox) ((BorderPane) stage.getScene().getRoot()).getCenter();
		return ((VBox) hb.getChildren().get(pane)).getChildren().stream().map(n -> ((Button) n).getText()).toList();
	}

	private Canvas canvas() {
		return lookup(n -> n instanceof Canvas).query();
	}

	private int[] canvasPixels() {
		Canvas cv = canvas();
		WritableImage img = new WritableImage(500, 250);
		// The snapshot is taken on the FX thread through interact. The 500 by 250 size is assumed
		// to cover the whole canvas.
		interact(() -> cv.snapshot(null, img));
		int[] px = new int[500 * 250];
		img.getPixelReader().getPixels(0, 0, 500, 250, PixelFormat.getIntArgbInstance(), px, 0, 500);
		return px;
	}

	@Test
	void startShowsFolderMenu() {
		assertEquals("単語帳作成アプリ", stage.getTitle());
		Menu menu = lookup(".menu-bar").queryAs(MenuBar.class).getMenus().get(0);
		assertEquals("フォルダ", menu.getText());
		assertEquals(List.of("新規作成", "削除", "エクスポート", "インポート"),
				menu.getItems().stream().map(MenuItem::getText).toList());
	}

	@Test
	void newFolderAddsButtonsInOrder() {
		newFolder("動物");
		newFolder("色");
		assertEquals(List.of("動物", "色"), buttons(0));
	}

	@Test
	void addCardShowsFrontWord() {
		newFolder("動物");
		addCard("犬", "いぬ");
		assertEquals(List.of("犬"), buttons(1));
	}

	@Test
	void pickFolderShowsItsCards() {
		newFolder("動物");
		addCard("犬", "いぬ");
		newFolder("色");
		clickOn("色");
		addCard("赤", "あか");
		clickOn("動物");
		assertEquals(List.of("犬"), buttons(1));
	}

	@Test
	void cardFlipsBetweenFrontAndBack() {
		newFolder("動物");
		addCard("犬", "いぬ");
		// This is the canvas before any card is picked, used as the baseline for an empty drawing.
		int[] blank = canvasPixels();
		clickOn("犬");
		int[] front = canvasPixels();
		clickOn(canvas());
		int[] back = canvasPixels();
		assertFalse(Arrays.equals(blank, front));
		assertFalse(Arrays.equals(front, back));
		assertFalse(Arrays.equals(blank, back));
		clickOn(canvas());
		// A second click on the canvas must restore exactly the same pixels as the front view.
		assertArrayEquals(front, canvasPixels());
	}

	@Test
	void deleteRemovesOnlyCheckedFolders() {
		for (String name : List.of("a", "b", "c", "d")) {
			newFolder(name);
		}
		// Folder d is picked last, so deleting b and c shifts the positions in front of it.
		clickOn("d");
		addCard("犬", "いぬ");
		menu("削除");
		// Clicking a name inside the delete dialog checks it, so a and d stay unchecked.
		clickOn("b").clickOn("c").clickOn("削除");
		assertEquals(List.of("a", "d"), buttons(0));
		// the picked folder keeps its cards when folders before it go, and its cards go with it
		addCard("猫", "ねこ");
		assertEquals(List.of("犬", "猫"), buttons(1));
		menu("削除");
		clickOn("d").clickOn("削除");
		assertEquals(List.of(), buttons(1));
	}

	@Test
	void exportWritesCheckedFoldersAsShiftJis() throws Exception {
		// Exports land in the working directory, so files left by earlier runs are removed first.
		Files.deleteIfExists(Path.of("animals.csv"));
		Files.deleteIfExists(Path.of("colours.csv"));
		// The slash makes this name fail as a file name, which exercises the save-failure path.
		newFolder("英/和");
		newFolder("animals");
		clickOn("animals");
		addCard("犬", "いぬ");
		addCard("猫", "ねこ");
		newFolder("colours");
		menu("エクスポート");
		clickOn("英/和").clickOn("animals").clickOn("保存");
		// Each card is written as a line of front, comma, back and newline, in a file named after
		// its folder.
		assertArrayEquals("犬,いぬ\n猫,ねこ\n".getBytes(SJIS), Files.readAllBytes(Path.of("animals.csv")));
		assertFalse(Files.exists(Path.of("colours.csv")));
		// a folder that cannot be saved is told, and the next checked folder is still saved
		clickOn("英/和.csv を保存できませんでした").type(KeyCode.ENTER);
	}

	@Test
	void importMakesFolderFromShiftJisCsv(@TempDir Path dir) throws Exception {
		// The last card has an empty back, so its line ends in a bare comma.
		byte[] cards = "犬,いぬ\ncat,ねこ\ndog,\n".getBytes(SJIS);
		Path csv = Files.write(dir.resolve("tango.csv"), cards);
		menu("インポート");
		// Ctrl+L opens the chooser's location field so a path can be typed into it.
		push(KeyCode.CONTROL, KeyCode.L);
		for (char c : csv.toString().toCharArray()) {
			// Only slash, period, minus, letters and digits are mapped to keys, so a temp path
			// with other characters cannot be typed.
			type(c == '/' ? KeyCode.SLASH : c == '.' ? KeyCode.PERIOD : c == '-' ? KeyCode.MINUS
					: KeyCode.getKeyCode(String.valueOf(Character.toUpperCase(c))));
		}
		// an Enter sent while the chooser is still completing the typed path is lost
		sleep(2000);
		type(KeyCode.ENTER);
		// The import may finish asynchronously, so the test waits up to 20 seconds for a folder
		// button to appear.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> !buttons(0).isEmpty());
		assertEquals(List.of("tango"), buttons(0));
		// exported again, the folder gives back the same fronts and backs in the same order
		menu("エクスポート");
		clickOn("tango").clickOn("保存");
		// The round trip writes tango.csv into the working directory, not the temp directory.
		assertArrayEquals(cards, Files.readAllBytes(Path.of("tango.csv")));
	}

	@Test
	void cancelledImportAddsNoFolder() {
		newFolder("a");
		menu("インポート");
		// Escape closes the chooser with no file chosen.
		type(KeyCode.ESCAPE);
		newFolder("b");
		assertEquals(List.of("a", "b"), buttons(0));
	}

	@Test
	void addCardButtonGoesWithTheLastFolder() {
		newFolder("a");
		menu("削除");
		clickOn("a").clickOn("削除");
		// as at the start, there is no add-card button while no folder exists
		assertTrue(lookup("#addbt").tryQuery().isEmpty());
	}
}

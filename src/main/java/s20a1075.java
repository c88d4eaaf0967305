/*
 * A JavaFX flashcard app that keeps folders in word_lists, where each inner list starts with a
 * header entry that names the folder. The menu handler opens a name window, enters a checkbox mode
 * for delete or export, or imports a CSV file. Folder buttons set id and rebuild the card pane,
 * and card buttons put a card's front on the canvas, where clicks flip between front and back. The
 * shared fields id, cb and type link these steps, so CheckFolder must build cb before the delete
 * or export button reads it. FolderNameButton rebuilds the folder pane after every change so that
 * button ids stay equal to list indices.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class s20a1075 extends Application{
	/**
	 * The card now on the canvas; DrawEventHandler sets it and MouseEventHandler reads it to flip
	 * sides.
	 */
	private WordList word;
	private TextField foldername_tf, inside_word_tf, outside_word_tf;
	private Button create_bt, add_bt;
	private VBox folder_vb, word_vb;
	private BorderPane bt_bp;
	private Canvas cv;
	private ObservableList<Node> lst_fvb, lst_wvb;
	// each inner list holds the folder name at index 0 and the word cards after it
	private ArrayList<ArrayList<WordList>> word_lists;
	/**
	 * id is the selected folder's index as a decimal string, and it starts at "0" even with no
	 * folders. draw_word is the canvas text, and while it is null canvas clicks do nothing.
	 */
	private String id,draw_word;
	/**
	 * One checkbox per folder, in word_lists order at the time CheckFolder ran; the delete and
	 * export steps read cb[i] by the same index.
	 */
	private CheckBox[] cb;
	/**
	 * Chooses which action button CheckFolder appends: 0 appends delete, any other value appends
	 * export.
	 */
	private int type;

	/**
	 * The add button is built here but not placed, because FolderNameButton attaches it only once
	 * a folder exists.
	 */
	public void start(Stage stage) throws Exception {
		word_lists =new ArrayList<ArrayList<WordList>>();
		cv=new Canvas(500,250);

		add_bt=new Button();
		add_bt.setId("addbt");
		add_bt.setGraphic(new ImageView("button.png"));
		add_bt.setBackground(null);
		id="0";
		draw_word=null;

		MenuBar menubar = new MenuBar();
		menubar.setBackground(new Background(new BackgroundFill(Color.LIGHTSTEELBLUE,null,null)));
		Menu menu = new Menu("フォルダ");
		MenuItem newlist_mi = new MenuItem("新規作成");
		MenuItem delete_mi = new MenuItem("削除");
		MenuItem export_mi = new MenuItem("エクスポート");
		MenuItem import_mi = new MenuItem("インポート");
		newlist_mi.setId("new");
		delete_mi.setId("delete");
		export_mi.setId("export");
		import_mi.setId("import");

		newlist_mi.setGraphic(new ImageView("folder.png"));
		delete_mi.setGraphic(new ImageView("delete.png"));
		export_mi.setGraphic(new ImageView("export.png"));
		import_mi.setGraphic(new ImageView("import.png"));

		menubar.getMenus().add(menu);
		ObservableList<MenuItem> lst=menu.getItems();
		lst.add(newlist_mi);
		lst.add(delete_mi);
		lst.add(export_mi);
		lst.add(import_mi);

		// The handler sits on the Menu, so it receives the events of all four items, and the event
		// target is the item that fired.
		menu.addEventHandler(ActionEvent.ANY, new MenuEventHandler());
		add_bt.addEventHandler(ActionEvent.ANY, new ButtonEventHandler1());
		// Registered for every mouse event, so each mouse move over the canvas redraws it, while
		// only a click flips the card.
		cv.addEventHandler(MouseEvent.ANY , new MouseEventHandler());

		folder_vb =new VBox();
		lst_fvb=folder_vb.getChildren();
		folder_vb.setPadding(new Insets(10));
		folder_vb.setSpacing(10);
		folder_vb.setPrefSize(100, 400);
		folder_vb.setBackground(new Background(new BackgroundFill(Color.LIGHTBLUE,null,null)));

		word_vb =new VBox();
		lst_wvb=word_vb.getChildren();
		word_vb.setPadding(new Insets(5));
		word_vb.setPrefSize(100, 400);
		word_vb.setBackground(new Background(new BackgroundFill(Color.LIGHTCYAN,null,null)));

		HBox hb = new HBox();
		ObservableList<Node> lst1 = hb.getChildren();
		lst1.add(new ImageView("animal_study_buta.png"));
		lst1.add(new ImageView("cat_study.png"));

		bt_bp =new BorderPane();
		bt_bp.setPrefSize(500,150);
		bt_bp.setLeft(hb);

		VBox vb=new VBox();
		ObservableList<Node> lst3 = vb.getChildren();
		lst3.add(cv);
		lst3.add(bt_bp);

		HBox hb2 = new HBox();
		ObservableList<Node> lst2 = hb2.getChildren();
		lst2.add(folder_vb);
		lst2.add(word_vb);
		lst2.add(vb);

		BorderPane bp = new BorderPane();
		bp.setTop(menubar);
		bp.setCenter(hb2);

		stage.setScene(new Scene(bp));
		stage.setTitle("単語帳作成アプリ");
		stage.show();
	}

	private class MenuEventHandler implements EventHandler<ActionEvent> {
		private Stage st;
		public void handle(ActionEvent e) {
			MenuItem mi=(MenuItem)e.getTarget();
			if(mi.getId().equals("new")) {
				new FolderNameWindow(st);
			}else if(mi.getId().equals("delete")) {
				type=0;
				CheckFolder();
			}else if(mi.getId().equals("export")) {
				type=1;
				CheckFolder();
			}else{
				FileImport();
			}
		}
	}


	/**
	 * Writes the window's field and button into the outer fields, so ButtonEventHandler2 reads the
	 * folder name from the field of the most recently opened window; being modal keeps it the only
	 * open one.
	 */
	public class FolderNameWindow extends Stage {
		public FolderNameWindow(Stage st) {
			Label l=new Label("新しいフォルダを作成");
			foldername_tf=new TextField();
			create_bt=new Button("作成");
			create_bt.setId("create");
			create_bt.addEventHandler(ActionEvent.ANY, new ButtonEventHandler2(this));

			BorderPane bp=new BorderPane();
			bp.setTop(l);
			bp.setCenter(foldername_tf);

			BorderPane bp2=new BorderPane();
			bp2.setBottom(create_bt);
			BorderPane.setAlignment(create_bt,Pos.BOTTOM_RIGHT);

			VBox vb=new VBox();
			ObservableList<Node> lst=vb.getChildren();
			lst.add(bp);
			lst.add(bp2);
			vb.setPadding(new Insets(10));
			vb.setSpacing(10);

			this.setScene(new Scene(vb));
			this.setResizable(false);
			this.initModality(Modality.APPLICATION_MODAL);
			this.show();
		}
	}

	/**
	 * Its button id "add" sends ButtonEventHandler2 into the card branch, which reads the two
	 * shared text fields.
	 */
	public class AddWordWindow extends Stage {
		public AddWordWindow(Stage st) {
			Label label=new Label("単語カードを追加");
			Label lb1=new Label("表：");
			Label lb2=new Label("裏：");
			inside_word_tf=new TextField();
			outside_word_tf=new TextField();
			create_bt=new Button("追加");
			create_bt.setId("add");
			create_bt.addEventHandler(ActionEvent.ANY, new ButtonEventHandler2(this));

			GridPane gp=new GridPane();
			gp.add(lb1,0,0);
			gp.add(inside_word_tf,1,0);
			gp.add(lb2,0,1);
			gp.add(outside_word_tf,1,1);

			BorderPane bp = new BorderPane();
			bp.setTop(label);
			bp.setCenter(gp);

			BorderPane bp2=new BorderPane();
			bp2.setBottom(create_bt);
			BorderPane.setAlignment(create_bt,Pos.BOTTOM_RIGHT);

			VBox vb=new VBox();
			ObservableList<Node> lst=vb.getChildren();
			lst.add(bp);
			lst.add(bp2);
			vb.setPadding(new Insets(10));
			vb.setSpacing(10);

			this.setScene(new Scene(vb));
			this.setResizable(false);
			this.initModality(Modality.APPLICATION_MODAL);
			this.show();
		}
	}

	/**
	 * Shared by the add button, the delete and export buttons and every folder button; folder
	 * button ids are numeric strings, so they reach the last branch.
	 */
	private class ButtonEventHandler1 implements EventHandler<ActionEvent> {
		private Stage st;
		public void handle(ActionEvent e) {
			Button bt=(Button)e.getTarget();
			if(bt.getId().equals("addbt")) {
				new AddWordWindow(st);
			}else if(bt.getId().equals("delete")) {
				// h is taken before any removal, and cb was sized to the folder count when
				// CheckFolder ran.
				int h=word_lists.size();
				int x=0;
				// the picked folder, looked up again after the removals
				ArrayList<WordList> picked=Integer.parseInt(id)<h ? word_lists.get(Integer.parseInt(id)) : null;
				// x counts removed folders, since later indices shift down after each removal
				for(int i=0; i<h; i++) {
					if(cb[i].isSelected() ) {
						// With three folders and boxes 0 and 2 ticked, i=0 removes index 0 and x
						// becomes 1, then i=2 removes index 1, which is the original third folder.
						word_lists.remove(i-x);
						x++;
					}
				}
				// id follows the picked folder to its new index; if it was removed, its cards leave the
				// card pane and id goes back to folder 0
				int n=word_lists.indexOf(picked);
				if(n<0) {
					lst_wvb.clear();
					n=0;
				}
				id=Integer.toString(n);
				// Rebuilding also swaps the checkboxes back for folder buttons and removes the add
				// button when no folder is left.
				FolderNameButton();
			}else if(bt.getId().equals("export")) {
				FileExport();
			}else {
				// If no folder index matches, id keeps its old value and the current folder's
				// cards are shown again.
				for(int i=0; i<word_lists.size(); i++) {
					if(bt.getId().equals(Integer.toString(i)) ) {
						id=bt.getId();
						break;
					}
				}
				WordButton();
			}
		}
	}

	private class ButtonEventHandler2 implements EventHandler<ActionEvent>{
		private Stage stage;

		public ButtonEventHandler2(Stage stage) {
			this.stage = stage;
		}

		public void handle(ActionEvent e) {
			Button bt=(Button)e.getTarget();
			// The name is stored as typed, without checks, as the header entry of a new folder at
			// the end of word_lists.
			if(bt.getId().equals("create")) {
				WordList nlist = new WordList();
				ArrayList<WordList> word_list = new ArrayList<WordList>();
				nlist.setFolderName(foldername_tf.getText());
				word_list.add(nlist);
				word_lists.add(word_list);

				FolderNameButton();
			}else {
				// When id names no folder, get throws IndexOutOfBoundsException; the catch drops
				// the card and the window still closes.
				try {
					WordList add_list = new WordList();
					add_list.setInsideWord(inside_word_tf.getText());
					add_list.setOutsideWord(outside_word_tf.getText());
					word_lists.get(Integer.parseInt(id)).add(add_list);
					WordButton();
				}catch(IndexOutOfBoundsException ex) {}
			}
			// Closes the modal window in both branches, including after a dropped card.
			stage.close();
		}
	}

	private class DrawEventHandler implements EventHandler<ActionEvent> {

		public void handle(ActionEvent e) {

			Button bt=(Button)e.getTarget();
			// The button id is the card's index in the current folder, starting at 1 because index
			// 0 is the header.
			word=word_lists.get(Integer.parseInt(id)).get(Integer.parseInt(bt.getId()));
			draw_word=word.getInWord();
			drawCanvas();
		}
	}

	private class MouseEventHandler implements EventHandler<MouseEvent>{

		public void handle(MouseEvent e) {
			EventType<? extends MouseEvent> et = e.getEventType();
			try {
				if(draw_word!=null) {
					if(et == MouseEvent.MOUSE_CLICKED) {
						// The check compares references, so a click shows the back when the stored
						// front string is on screen and otherwise shows the front.
						if(draw_word==word.getInWord()) {
							draw_word=word.getOutWord();
						}else {
							draw_word=word.getInWord();
						}
					}
					drawCanvas();
				}
			}catch(NullPointerException ne) {}
		}
	}

	private void drawCanvas() {
		GraphicsContext gc=cv.getGraphicsContext2D();
		// Clears the whole 500 by 250 canvas so the previous word does not show under the new one.
		gc.clearRect(0,0,500,250);
		gc.setFill(Color.GREEN);
		gc.setFont(new Font(50));
		gc.fillText(draw_word,100,160);
	}

	/**
	 * Folder button ids must equal the list indices, so this runs after every insertion or
	 * removal.
	 */
	private void FolderNameButton() {
		lst_fvb.clear();
		// Removes the add button first, so it comes back only if the loop body runs for at least
		// one folder.
		bt_bp.setRight(null);
		for(int i=0; i<word_lists.size(); i++) {
			ArrayList<WordList> word_list = word_lists.get(i);
			WordList list = word_list.get(0);
			Button bt=new Button(list.getFolderName());
			bt.setId(Integer.toString(i) );
			bt.addEventHandler(ActionEvent.ANY, new ButtonEventHandler1());
			bt.setPrefSize(80, 25);
			lst_fvb.add(bt);

			// The add button appears only while at least one folder exists; with no folders this
			// body never runs.
			bt_bp.setRight(add_bt);
			BorderPane.setAlignment(add_bt, Pos.BOTTOM_RIGHT);
		}
	}

	/**
	 * Starts at 1 to skip the header; each button id is the card index that DrawEventHandler looks
	 * up in folder id.
	 */
	private void WordButton() {
		lst_wvb.clear();
		for(int i=1; i<word_lists.get(Integer.parseInt(id)).size(); i++) {
			ArrayList<WordList> word_list = word_lists.get(Integer.parseInt(id));
			WordList list = word_list.get(i);
			Button bt=new Button(list.getInWord());
			bt.setId(Integer.toString(i) );
			bt.addEventHandler(ActionEvent.ANY, new DrawEventHandler());
			bt.setPrefSize(90, 25);
			lst_wvb.add(bt);
		}
	}

	/**
	 * Puts one checkbox per folder in the folder pane in list order, then adds a delete or save
	 * button chosen by type.
	 */
	private void CheckFolder(){
		cb= new CheckBox[word_lists.size()];
		lst_fvb.clear();
		for(int i=0; i<word_lists.size(); i++) {
			ArrayList<WordList> word_list = word_lists.get(i);
			WordList list = word_list.get(0);
			cb[i]=new CheckBox(list.getFolderName()) ;
			lst_fvb.add(cb[i]);
		}
		if(type==0) {
			Button bt2=new Button("削除");
			bt2.setId ("delete");
			bt2.addEventHandler(ActionEvent.ANY, new ButtonEventHandler1());
			lst_fvb.add(bt2);
		}else{
			Button bt2=new Button("保存");
			bt2.setId ("export");
			bt2.addEventHandler(ActionEvent.ANY, new ButtonEventHandler1());
			lst_fvb.add(bt2);
		}
	}

	/**
	 * Each ticked folder becomes name.csv in the working directory, one front,back line per card;
	 * a failed folder shows an alert and the loop goes on to the next.
	 */
	private void FileExport() {
		for(int i=0;i<word_lists.size(); i++) {
			if(cb[i].isSelected()) {
				WordList list = word_lists.get(i).get(0);
				try(FileOutputStream fout = new FileOutputStream(list.getFolderName()+".csv")) {
					// Shift-JIS matches the encoding FileImport reads, so an exported file can be
					// imported again.
					OutputStreamWriter sjis = new OutputStreamWriter(fout, "Shift-JIS");
					BufferedWriter bw = new BufferedWriter(sjis);

					for(int t=1; t<word_lists.get(i).size(); t++) {
						WordList list2 = word_lists.get(i).get(t);
						bw.write(list2.getInWord());
						bw.write(",");
						// an imported card with no back is written with an empty one
						bw.write(list2.getOutWord()==null ? "" : list2.getOutWord());
						bw.newLine();
					}
					bw.flush();
					bw.close();
				}catch(Exception ex){
					new Alert(Alert.AlertType.ERROR, list.getFolderName()+".csv を保存できませんでした").show();
				}
			}
		}
		// Leaves checkbox mode by putting the folder buttons back.
		FolderNameButton();
	}

	/**
	 * A cancelled chooser returns null, so file.getPath throws NullPointerException, the catch
	 * ends the import and no folder is added.
	 */
	private void FileImport() {
		try {
			FileChooser fc = new FileChooser();
			fc.setTitle("ファイルの選択");
			fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSVファイル","*.csv","*.CSV"));
			File file =fc.showOpenDialog(null);
			System.out.println(file.getPath());
			System.out.println(file.getName());

			WordList list = new WordList();
			// Removes every ".csv" from the name, but an upper-case ".CSV" stays in the folder
			// name.
			list.setFolderName(file.getName().replace(".csv", ""));
			ArrayList<WordList> word_list = new ArrayList<WordList>();
			word_list.add(list);
			// The folder is added before reading, so an IOException partway through leaves it
			// holding the cards read so far.
			word_lists.add(word_list);

			FileInputStream fi = new FileInputStream(file);
			InputStreamReader isr= new InputStreamReader(fi,"Shift-JIS");
			BufferedReader br= new BufferedReader(isr);

			String line;
			while((line=br.readLine())!=null){
				// split drops trailing empty fields, so "cat," gives only a front and the back
				// stays null. Each later column overwrites the back, so "a,b,c" gives front a and
				// back c.
				String[] cols=line.split(",");
				WordList list2 = new WordList();
				for(int i=0; i<cols.length; i++) {
					if(i==0) {
						list2.setInsideWord(cols[i]);
					}else {
						list2.setOutsideWord(cols[i]);
					}
					System.out.print(cols[i]+" ");
				}
				System.out.println();
				// The last folder is the one added above, so the cards go into the imported
				// folder.
				word_lists.get(word_lists.size()-1).add(list2);
			}
			br.close();
		}catch(NullPointerException | IOException e) {}
		// Runs after a failure as well, so the folder pane always shows the current list.
		FolderNameButton();
	}

	public static void main(String[] args) {
		launch(args);
	}
}

/**
 * A single entry in a folder's list: either the folder header that carries only the folder name,
 * or a word card that carries a front and a back word.
 */
class WordList{
	public String foldername;
	public String inside_word;
	public String outside_word;

	public void setFolderName(String foldername) {
		this.foldername = foldername;
	}
	public void setInsideWord(String inside_word) {
		this.inside_word = inside_word;
	}

	public void setOutsideWord(String outside_word) {
		this.outside_word = outside_word;
	}

	public String getFolderName() {
		return foldername;
	}
	public String getInWord() {
		return inside_word;
	}

	public String getOutWord() {
		return outside_word;
	}

}

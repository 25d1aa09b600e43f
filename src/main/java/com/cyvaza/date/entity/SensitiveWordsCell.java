/*
 * Pairs a word, stored without its enclosing characters, with a flag saying whether it contains
 * sensitive words.
 */
package com.cyvaza.date.entity;

public class SensitiveWordsCell {
	private String word;

	private boolean isContainSensitiveWords;

	public String getWord() {
		return word;
	}

	public boolean isContainSensitiveWords() {
		return isContainSensitiveWords;
	}

	public void setContainSensitiveWords(boolean isContainSensitiveWords) {
		this.isContainSensitiveWords = isContainSensitiveWords;
	}

	// 将以下格式的剔除([word])
	public void setWord(String word) {
		// Drops the first and last characters, so "[abc]" becomes "abc". A null, empty or
		// one-character word throws.
		this.word = word.substring(1, word.length() - 1);
	}

}

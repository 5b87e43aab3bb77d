/*
 * Integer token codes shared with TranslatorLexer. TranslatorImpl.addTranslation switches on EOF,
 * POS_VAR, NAMED_VAR and TEXT.
 */
package com.selsarel.i18n;

public interface TranslatorTokenTypes {
	public final static int EOF=1;
	public final static int NULL_TREE_LOOKAHEAD=3;
	public final static int VAR_START=4;
	public final static int NEW_LINE=5;
	public final static int DIGIT=6;
	public final static int ANY_CHAR=7;
	public final static int VAR_NAME_START=8;
	public final static int NOT_VAR_NAME_START=9;
	public final static int VAR_NAME=10;
	public final static int VAR_OR_NOT=11;
	public final static int POS_VAR=12;
	public final static int NAMED_VAR=13;
	public final static int VAR_START_ESCAPE=14;
	public final static int TEXT=15;
}

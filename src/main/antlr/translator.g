header {
package com.selsarel.i18n;
}

/**
 * Splits a translation text into literal runs and placeholders for TranslatorImpl.
 * "$1" gives POS_VAR with the digits, "$Request" gives NAMED_VAR with the name, "$$" gives
 * TEXT "$", a "$" followed by anything else stays TEXT; newlines are TEXT too.
 */
class TranslatorLexer extends Lexer;

options {
  exportVocab=Translator;
  charVocabulary='\u0000'..'\uFFFE';
  k=1;
}

protected VAR_START : '$' ;

protected NEW_LINE : ( '\r' ( options { greedy=true; } : '\n' )? | '\n' ) { newline(); } ;

protected DIGIT : '0'..'9' ;

protected ANY_CHAR : ~( '$' | '\r' | '\n' ) ;

protected VAR_NAME_START : 'a'..'z' | 'A'..'Z' | '_' ;

protected NOT_VAR_NAME_START : ~( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '$' ) ;

protected VAR_NAME : VAR_NAME_START ( VAR_NAME_START | DIGIT )* ;

VAR_OR_NOT
  : VAR_START!
    ( POS_VAR { $setType(POS_VAR); }
    | NAMED_VAR { $setType(NAMED_VAR); }
    | VAR_START_ESCAPE { $setType(TEXT); }
    | { $setText("$"); $setType(TEXT); }
    )
  ;

protected POS_VAR : ( DIGIT )+ ;

protected NAMED_VAR : VAR_NAME ;

protected VAR_START_ESCAPE : '$' ;

TEXT : ( NEW_LINE | ANY_CHAR )+ ;

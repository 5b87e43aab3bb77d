/*
 * Splits text into lowercase letter-only tokens and reduces each token to its Porter stem; the
 * field name plays no part.
 */
package com.selsarel.index;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.TokenStream;

public class EnglishPorterStemAnalyzer extends Analyzer
{
    public final TokenStream tokenStream(String fieldName, Reader reader) 
    {
        return new PorterStemFilter(new LowerCaseTokenizer(reader));
    }
}

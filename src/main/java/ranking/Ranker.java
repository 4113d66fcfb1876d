package ranking;

import org.commonmark.node.Text;

import org.commonmark.parser.delimiter.DelimiterRun;

/**
 * Same shape as commonmark's DelimiterProcessor: opening and closing character, minimum length,
 * delimiter use for a pair of runs, and processing of the matched text nodes. Nothing implements it.
 */
public interface Ranker {
	int compare(DelimiterRun trip, DelimiterRun other);
	char getCode();
	char getSymbol();
	int getPriority();
	
	void apply(Text trip, Text other, int direction);
}

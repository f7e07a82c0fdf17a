// Stand-in for no.geosoft.cc.util.SmartTokenizer, which no registry serves: like
// java.util.StringTokenizer, but an empty field between two delimiters is a token.
package no.geosoft.cc.util;

import java.util.ArrayList;
import java.util.List;

public class SmartTokenizer {
    private final List<String> tokens = new ArrayList<String>();
    private int position = 0;

    public SmartTokenizer(String string, String delimiters) {
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            if (delimiters.indexOf(string.charAt(i)) >= 0) {
                tokens.add(string.substring(start, i));
                start = i + 1;
            }
        }
        tokens.add(string.substring(start));
    }

    public int countTokens() {
        return tokens.size() - position;
    }

    public boolean hasMoreTokens() {
        return position < tokens.size();
    }

    public String nextToken() {
        return tokens.get(position++);
    }
}

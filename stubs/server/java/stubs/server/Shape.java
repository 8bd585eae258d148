/*
 * Stand-in back-end server: the shape of an action's Data, read from the text in data/actions.json,
 * e.g. "ResponseList{Total:int, listData:[Item{TID:String, Name:String}]}", "SELF{Credentials:String}",
 * "ApiData{Info:{String:String}, Pics:{String:String}[]}", "any (raw AsyncBaseEntity)", "X(MISSING)".
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Shape {

    enum Kind { OBJECT, LIST, MAP, STRING, NUMBER, BOOLEAN, ANY }

    final Kind kind;
    /** OBJECT: field -> shape (empty with open = true: any fields) */
    final Map<String, Shape> fields = new LinkedHashMap<>();
    boolean open;
    /** LIST / MAP: the element / value shape */
    Shape element;

    private Shape(Kind kind) {
        this.kind = kind;
    }

    static Shape parse(String text) {
        if (text == null || text.trim().isEmpty() || text.trim().startsWith("any"))
            return openObject();
        try {
            Parser p = new Parser(text.trim());
            return p.type();
        } catch (RuntimeException e) {
            return openObject();
        }
    }

    private static Shape openObject() {
        Shape s = new Shape(Kind.OBJECT);
        s.open = true;
        return s;
    }

    private static boolean isPrimitive(String name) {
        return name.matches("(?i)int|long|double|float|integer|bigdecimal|boolean|string|object|jsonobject|jsonelement");
    }

    private static final class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        boolean at(char c) {
            ws();
            return i < s.length() && s.charAt(i) == c;
        }

        void skipParens() {
            int depth = 0;
            do {
                char c = s.charAt(i++);
                if (c == '(')
                    depth++;
                if (c == ')')
                    depth--;
            } while (depth > 0 && i < s.length());
        }

        Shape type() {
            ws();
            Shape result;
            if (at('[')) {
                i++;
                result = new Shape(Kind.LIST);
                result.element = type();
                if (at(']'))
                    i++;
            } else if (at('{')) {
                i++;
                type();                      // key type
                if (at(':'))
                    i++;
                result = new Shape(Kind.MAP);
                result.element = type();
                if (at('}'))
                    i++;
            } else {
                int start = i;
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.'))
                    i++;
                String name = s.substring(start, i);
                boolean missing = false;
                if (at('(')) {
                    skipParens();
                    missing = true;
                }
                if (missing && !isPrimitive(name)) {
                    result = openObject();
                } else if (at('{')) {
                    i++;
                    result = new Shape(Kind.OBJECT);
                    if (at('(')) {
                        skipParens();
                        result.open = true;
                    }
                    while (!at('}') && i < s.length()) {
                        ws();
                        int fs = i;
                        while (i < s.length() && s.charAt(i) != ':' && s.charAt(i) != '}' && s.charAt(i) != ',')
                            i++;
                        String field = s.substring(fs, i).trim();
                        if (at(':')) {
                            i++;
                            result.fields.put(field, type());
                        }
                        if (at(','))
                            i++;
                    }
                    if (at('}'))
                        i++;
                } else {
                    switch (name.toLowerCase()) {
                        case "int": case "long": case "double": case "float": case "integer": case "bigdecimal":
                            result = new Shape(Kind.NUMBER);
                            break;
                        case "boolean":
                            result = new Shape(Kind.BOOLEAN);
                            break;
                        case "string": case "":
                            result = new Shape(Kind.STRING);
                            break;
                        case "object": case "jsonobject": case "jsonelement":
                            result = new Shape(Kind.ANY);
                            break;
                        default:
                            result = openObject();
                    }
                }
            }
            while (s.startsWith("[]", i)) {
                i += 2;
                Shape list = new Shape(Kind.LIST);
                list.element = result;
                result = list;
            }
            return result;
        }
    }
}

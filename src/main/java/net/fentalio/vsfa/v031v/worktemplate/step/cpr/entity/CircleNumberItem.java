package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

/**
 * One button of a circle-number KPI (control types 15 and 18), parsed from a choice such as "+2",
 * "-1" or "=10": Name is shown, Symbol tells adding ("+", "-") from setting ("="), and Score is
 * the signed amount.
 */
public class CircleNumberItem {
    public String Name;
    public String Symbol;
    public String Score;

    public static CircleNumberItem newInstance(String item) {
        CircleNumberItem result = new CircleNumberItem();
        String text = item == null ? "" : item.trim();
        result.Name = text;
        if (text.startsWith("=")) {
            result.Symbol = "=";
            result.Score = text.substring(1).trim();
        } else if (text.startsWith("+")) {
            result.Symbol = "+";
            result.Score = text.substring(1).trim();
        } else if (text.startsWith("-")) {
            result.Symbol = "-";
            result.Score = "-" + text.substring(1).trim();
        } else {
            result.Symbol = "+";
            result.Score = text;
        }
        return result;
    }
}

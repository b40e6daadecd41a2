// Stand-in for the platform's query filter (stubs/ replaces the host platform). It keeps one condition and the
// filters joined to it by and/or, in order, and evaluates them on a data object for the stand-in store: dotted
// paths walk references and entry rows (a condition on an entry holds when any row meets it), a reference
// compares by its id, and numbers compare by value.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            joined.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            joined.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the data object meets this filter and those joined to it, taken from left to right. */
    public boolean matches(DynamicObject object) {
        // The platform turns a filter into a database query. This stub instead evaluates it on the
        // object in memory and combines joined filters strictly left to right, so a.or(b).and(c)
        // holds as (a or b) and c.
        boolean result = test(object);
        for (Object[] join : joined) {
            boolean next = ((QFilter) join[1]).matches(object);
            result = "and".equals(join[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean matchesAll(DynamicObject object, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(object)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean test(DynamicObject object) {
        if (property == null || property.trim().isEmpty()) {
            throw new IllegalArgumentException("QFilter without a property: " + this);
        }
        List<Object> found = new ArrayList<>();
        collect(object, property.trim(), found);
        switch (cp) {
            case "=":
                return value == null ? allEmpty(found) : any(found, Collections.singletonList(value));
            case "!=":
            case "<>":
                return value == null ? !allEmpty(found) : !any(found, Collections.singletonList(value));
            case "in":
                return any(found, asList(value));
            case "not in":
                return !any(found, asList(value));
            case "is null":
                return allEmpty(found);
            case "is not null":
                return !allEmpty(found);
            case "like":
                return like(found);
            case "not like":
                return !like(found);
            case ">":
            case ">=":
            case "<":
            case "<=":
                return compare(found);
            default:
                throw new IllegalArgumentException("QFilter operator not known: " + cp);
        }
    }

    private static void collect(Object object, String path, List<Object> found) {
        if (object instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) object) {
                collect(row, path, found);
            }
            return;
        }
        if (!(object instanceof DynamicObject)) {
            found.add(object instanceof Number && "id".equalsIgnoreCase(path) ? object : null);
            return;
        }
        DynamicObject data = (DynamicObject) object;
        int dot = path.indexOf('.');
        if (dot < 0 || data.getValues().containsKey(path)) {
            Object v = data.get(path);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    found.add(row.containsProperty("fbasedataid") ? row.getLong("fbasedataid") : row.getPkValue());
                }
            } else {
                found.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = data.get(head);
        if (v instanceof Number && !"id".equalsIgnoreCase(rest)) {
            v = data.getDynamicObject(head);
        }
        collect(v, rest, found);
    }

    private static List<?> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long v : (long[]) value) {
                list.add(v);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean allEmpty(List<Object> found) {
        for (Object v : found) {
            if (v != null && !"".equals(text(v))) {
                return false;
            }
        }
        return true;
    }

    private static boolean any(List<Object> found, List<?> wanted) {
        for (Object v : found) {
            for (Object w : wanted) {
                if (same(v, w)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return text(a).equals(text(b));
    }

    private boolean like(List<Object> found) {
        String pattern = String.valueOf(value);
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
        for (Object v : found) {
            if (v != null && compiled.matcher(text(v)).matches()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean compare(List<Object> found) {
        for (Object v : found) {
            if (v == null || value == null) {
                continue;
            }
            int order;
            BigDecimal x = number(v);
            BigDecimal y = number(value);
            if (x != null && y != null) {
                order = x.compareTo(y);
            } else if (v instanceof Date && value instanceof Date) {
                order = ((Date) v).compareTo((Date) value);
            } else if (v instanceof Comparable && v.getClass() == value.getClass()) {
                order = ((Comparable) v).compareTo(value);
            } else {
                order = text(v).compareTo(text(value));
            }
            boolean met = ">".equals(cp) ? order > 0 : ">=".equals(cp) ? order >= 0 : "<".equals(cp) ? order < 0 : order <= 0;
            if (met) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String text(Object v) {
        return v instanceof LocaleString ? String.valueOf(((LocaleString) v).getLocaleValue()) : String.valueOf(v);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(')');
        for (Object[] join : joined) {
            text.append(' ').append(join[0]).append(' ').append(join[1]);
        }
        return text.toString();
    }
}

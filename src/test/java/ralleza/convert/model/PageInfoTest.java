/*
 * Tests PageInfo.toSQL, which turns where/and/or conditions, Brackets and Orders into SQL text.
 * Field names are matched case-insensitively through a map with lower-case keys. Conditions and
 * orders on unmapped fields are dropped together with their connectors. Bound values are
 * collected, with their SQL types, into the given parameter map.
 */
package ralleza.convert.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ralleza.convert.model.PageInfo.Article;
import ralleza.convert.model.PageInfo.Bracket;
import ralleza.convert.model.PageInfo.Operation;
import ralleza.convert.model.PageInfo.Order;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PageInfoTest {

    @Test
    public void buildsWhereAndOrderClauses() {
        Timestamp ts = new Timestamp(0);
        // "beginTime" maps to start_time through the key "begintime". "ID" matches "id". "missing"
        // has no mapping, so its condition and its order disappear.
        PageInfo info = new PageInfo(0, 10)
                .where(new Article("status", Operation.eq, 3))
                .and(new Bracket(new Article("beginTime", Operation.lt, ts)).or(new Article("beginTime", Operation.is, Article.NULL)))
                .or(new Article("missing", Operation.eq, "x"))
                .order(new Order("beginTime", true))
                .order(new Order("missing", true))
                .order(new Order("ID", false));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("status", "status");
        fields.put("begintime", "start_time");
        fields.put("id", "id");
        LinkedHashMap<Object, Integer> params = new LinkedHashMap<Object, Integer>();
        // The "stale" entry is absent afterwards, so toSQL clears the map before filling it.
        params.put("stale", 0);
        // The is/NULL condition renders as "is NULL" and binds no parameter.
        assertEquals(" where status = ? and (start_time < ? or start_time is NULL) order by start_time asc,id desc",
                info.toSQL(fields, params, true));
        LinkedHashMap<Object, Integer> expected = new LinkedHashMap<Object, Integer>();
        // Values are keyed in binding order: 3 as INTEGER, then the timestamp as TIMESTAMP.
        expected.put(3, Types.INTEGER);
        expected.put(ts, Types.TIMESTAMP);
        assertEquals(expected, params);
        // With no conditions and no orders the result is an empty string.
        assertEquals("", new PageInfo(0, 10).toSQL(fields, params, true));
    }

    @Test
    public void unmappedFieldsLeaveValidSqlAndOrdersStandAlone() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("status", "status");
        fields.put("id", "id");
        PageInfo info = new PageInfo(0, 10)
                .where(new Article("missing", Operation.eq, 1))
                .and(new Article("status", Operation.eq, 3))
                .or(new Bracket(new Article("missing", Operation.eq, 2)).or(new Article("id", Operation.gt, 5)))
                .and(new Bracket(new Article("missing", Operation.eq, 4)));
        LinkedHashMap<Object, Integer> params = new LinkedHashMap<Object, Integer>();
        // The unmapped first condition vanishes along with the following "and", so the text starts
        // with status. A bracket keeps only its mapped items, and a bracket with none disappears
        // entirely.
        assertEquals(" where status = ? or (id > ?)", info.toSQL(fields, params, false));
        // An order alone yields just the order-by clause. This call also cleared the parameters
        // bound by the previous one.
        assertEquals(" order by id desc", new PageInfo(0, 10).order(new Order("id", false)).toSQL(fields, params, true));
        assertTrue(params.isEmpty());
    }

    @Test(expected = IllegalStateException.class)
    public void andBeforeWhereIsRefused() {
        // and before where throws IllegalStateException.
        new PageInfo(0, 10).and(new Article("status", Operation.eq, 1));
    }
}

/* Stand-in for the host platform: the rows a query returned, read once and held in memory. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows.stream().map(Row::new).collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
        // the rows were read when the query ran; nothing stays open
    }
}

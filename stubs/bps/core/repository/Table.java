// Stand-in for the host platform, which is not in this repository: one page of a list: its order and the rows a list handler fills (see TableArgumentResolver).
package bps.core.repository;

import java.util.List;

public class Table<T> {
    private String order;
    private boolean asc;
    private String name;
    private List<T> rows;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}

/*
 * Reads every row of a JDBC result set into an insertion-ordered map from column name to that
 * column's string value. The rows are returned as a list cast to List<T>.
 */
package com.quavora.z1.core.framework;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * <p>
 * Title: 结果集转换为MAP列表
 * </p>
 * 
 */
public class MapRowsMapper<T> implements ResultSetExtractor<List<T>> {
    
    public List<T> extractData(ResultSet rs) throws SQLException, DataAccessException {
        List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();
        try {
            while (rs.next()) {
                // 返回的结果(单行)，将字段名称作为key,放入tmp中
                LinkedHashMap<String, Object> tmp = new LinkedHashMap<String, Object>();
                ResultSetMetaData rsmd = rs.getMetaData();
                int columnCount = rsmd.getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    // Keys use getColumnName, not the column label. Duplicate names, such as id
                    // from two joined tables, keep only the last column's value in the map.
                    String column = rsmd.getColumnName(i);
                    // Every column, numbers and dates included, is stored as its string form; SQL
                    // NULL becomes a null map value.
                    Object value = rs.getString(i);
                    tmp.put(column, value);
                }
                list.add(tmp);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Unchecked cast: whatever T is, the elements are LinkedHashMap instances, so callers must
        // treat them as maps.
        return (List<T>) list;
    }
}

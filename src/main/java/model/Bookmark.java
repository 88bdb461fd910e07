package model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmark row of table BookmarkModel: a title and the page it marks.
 */
@Entity(tableName = "BookmarkModel")
public class Bookmark {
    /**
     * With autoGenerate, Room assigns the key on insert; a Bookmark built by the constructor holds
     * 0 until then.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "bookid")
    private int id;

    @ColumnInfo(name = "book_name")
    private String name;

    @ColumnInfo(name = "page_number")
    private String page;

    public Bookmark(String name, String page) {
        this.name = name;
        this.page = page;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}

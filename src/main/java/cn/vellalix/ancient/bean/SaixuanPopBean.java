package cn.vellalix.ancient.bean;

/**
 * One option of the goods filter popup: the id handed to the list, its label and whether it is
 * the selected option. Built in code, not parsed.
 */
public class SaixuanPopBean {

    private int id;
    private String name;
    private boolean select;

    public SaixuanPopBean(int id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}

// Stand-in for the platform's entry grid control (stubs/ replaces the host platform): the entry it shows and
// the rows the user selected (set by the host).
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}

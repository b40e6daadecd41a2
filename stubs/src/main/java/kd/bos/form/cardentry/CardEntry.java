// Stand-in for the platform's card entry control (stubs/ replaces the host platform).
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}

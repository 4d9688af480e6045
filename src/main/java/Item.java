/**
 * One item that a dialogue line hands out; given marks it handed over, so a line shown again
 * gives nothing more.
 */
public class Item {
    int id;
    boolean given;
}

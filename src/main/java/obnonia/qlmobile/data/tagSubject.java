/*
 * Holds a subject with an integer id and a name.
 */
package obnonia.qlmobile.data;

/**
 * 题目
 *
 */
public class tagSubject {

    public String name;
    public int id;

    public tagSubject(int id,String name) {
        this.name = name;
        this.id=id;
    }


}

/*
 * Declares one binding callback taking data plus group and child positions.
 */
package viva.ch.interface_viva;

/**
 * 个人动态列表的行模板：绑定一条动态（组）或它的一条评论（子项，childPosition 为 -1 时是组）.
 */
public interface DynamicInterface {

    void getData(Object obj, int groupPosition, int childPosition);
}

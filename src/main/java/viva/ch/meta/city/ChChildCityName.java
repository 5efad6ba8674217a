package viva.ch.meta.city;

/**
 * 选择器的下一级一项（区县或日）.
 */
public class ChChildCityName extends ChildCityName {
}

package viva.ch.meta.city;

/**
 * 选择器的一项（省市或生日的月份），带下一级列表；childName 另存下一级的名称.
 */
public class ChCityName extends BaseCityName<ChChildCityName> {
}

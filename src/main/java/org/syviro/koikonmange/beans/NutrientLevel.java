package org.syviro.koikonmange.beans;

/**
 * One entry of a product's nutrient_levels: the nutrient's name and its level (low, moderate, high).
 */
public class NutrientLevel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public NutrientLevel setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public NutrientLevel setValue(String value) {
        this.value = value;
        return this;
    }
}

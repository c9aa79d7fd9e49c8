package daltevo.free.applications.database.entities;

/**
 * One setting of AppDataHelper: a key and a value in the column of its type.
 */
public class AppData {
    public Long id;
    public String key;
    public Integer value_I;
    public Boolean value_B;
    public Short value_S;
    public String value_St;

    public AppData() {
    }

    public AppData(String key, Integer value) {
        this.key = key;
        this.value_I = value;
    }

    public AppData(String key, Boolean value) {
        this.key = key;
        this.value_B = value;
    }

    public AppData(String key, Short value) {
        this.key = key;
        this.value_S = value;
    }

    public AppData(String key, String value) {
        this.key = key;
        this.value_St = value;
    }

    public Integer getValue_I() {
        return value_I;
    }

    public Boolean getValue_B() {
        return value_B;
    }

    public Short getValue_S() {
        return value_S;
    }

    public String getValue_St() {
        return value_St;
    }
}

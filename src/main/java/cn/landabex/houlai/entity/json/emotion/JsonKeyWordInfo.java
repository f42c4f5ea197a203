/*
 * Wraps one keyword's name so it parses from a JSON object.
 */
package cn.landabex.houlai.entity.json.emotion;

/**
 * One keyword.
 */
public class JsonKeyWordInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

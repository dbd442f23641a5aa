// Stand-in for the ksoap2-android library (org.ksoap2), written for this project; no maker's code.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element: namespace, name and an ordered list of named properties, whose values are
 * text or nested SoapObjects.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        if (value != null) info.type = value.getClass();
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /**
     * The value of the first property with this name; throws if there is none.
     */
    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) throw new IllegalArgumentException("illegal property: " + name);
        return info.value;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public void getPropertyInfo(int index, PropertyInfo target) {
        PropertyInfo info = properties.get(index);
        target.name = info.name;
        target.value = info.value;
        target.type = info.type;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) return info;
        }
        return null;
    }

    /**
     * Reads as name{prop=value; ...}, so an empty element reads as name{}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            sb.append(info.name).append('=').append(info.value).append("; ");
        }
        return sb.append('}').toString();
    }
}

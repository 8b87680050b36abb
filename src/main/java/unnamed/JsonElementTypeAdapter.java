/*
 * Reads any JSON value into a tree of JsonNode objects and writes such a tree back out. read
 * parses containers without recursion: it keeps the container being filled plus a stack of its
 * ancestors, descending when a nested array or object starts and popping back when one ends.
 * readContainerStart and readPrimitiveOrNull split each value by its peeked token into either an
 * empty container to fill or a finished leaf. writeTree walks the tree recursively and maps both
 * NoneValue and a Java null to JSON null. The constructor is private, so INSTANCE is the shared
 * instance.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serializer and deserializer for {@link JsonNode} instances.
 */
public class
JsonElementTypeAdapter extends TypeAdapter {

    public static final JsonElementTypeAdapter INSTANCE = new JsonElementTypeAdapter();

    private
    JsonElementTypeAdapter() { }

    public static
    JsonNode readPrimitiveOrNull(JsonReader r, JsonToken currToken) {
        switch(currToken) {
            case STRING:
                return new JsonPrimitiveNode(r.nextString());
            case NUMBER: {
                // Numbers are taken as their text and wrapped in NumberText rather than parsed
                // into a numeric type here.
                String strVal = r.nextString();
                return new JsonPrimitiveNode(new NumberText(strVal));
            }
            case BOOLEAN:
                return new JsonPrimitiveNode(r.nextBoolean());
            case NULL:
                r.nextNull();
                // JSON null becomes the shared NoneValue.NONE rather than a Java null, so it can
                // be stored as an element or member.
                return NoneValue.NONE;
            default:
                // Names, container ends and the end of the document are not values and are
                // reported through failWithValue with the offending token.
                ErrorUtils.failWithValue(currToken, "Unexpected token: ");
                return null;
        }
    }

    public static
    JsonNode readContainerStart(JsonReader r, JsonToken currToken) throws DataException {
        // For an opening token, the token is consumed and an empty node is returned. For any other
        // token nothing is consumed and null tells the caller it is a leaf.
        switch(currToken) {
            case BEGIN_ARRAY:
                r.beginArray();
                return new EventCollection();
            case BEGIN_OBJECT:
                r.beginObject();
                return new JsonObjectNode();
            default:
                return null;
        }
    }

    public static
    void writeTree(JsonWriter w, JsonNode tree) throws IOException {
        if(tree == null || tree instanceof NoneValue) {
            w.nullValue();
            return;
        }
        if(tree instanceof JsonPrimitiveNode) {
            JsonPrimitiveNode primitive = (JsonPrimitiveNode) tree;

            Serializable value = primitive.value;
            if(value instanceof Number) {
                // The primitive is written as a number through getAsNumber.
                w.value(primitive.getAsNumber());
            } else if(value instanceof Boolean) {
                w.value(value instanceof Boolean ? (boolean) value : Boolean.parseBoolean(primitive.getAsString()));
            } else {
                w.value(primitive.getAsString());
            }
            return;
        }
        if(tree instanceof EventCollection) {
            // Just recursively write every element
            w.beginArray();
            ArrayList<JsonNode> nodes = ((EventCollection) tree).elements;
            // Elements are written in list order; nested containers recurse through writeTree.
            for(JsonNode elem : nodes) {
                writeTree(w, elem);
            }
            w.endArray();
            return;
        }
        if(tree instanceof JsonObjectNode) {
            // Just recursively write every key-value pair
            w.beginObject();
            Map<String, JsonNode> map = ((JsonObjectNode) tree).members;
            // Members are written in the map's iteration order.
            for(Map.Entry<String, JsonNode> entry : map.entrySet()) {
                String name = entry.getKey();
                JsonNode child = entry.getValue();
                w.name(name);
                writeTree(w, child);
            }
            w.endObject();
            return;
        }
        // Any other JsonNode subclass is reported through failForClass with its class.
        TypeErrors.failForClass(tree.getClass(), "Couldn't write ");
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object read(JsonReader reader) throws DataException {
        JsonToken currToken = reader.peek();
        // When the first token opens a container, it is consumed here and obj becomes the root to
        // fill.
        JsonNode obj = readContainerStart(reader, currToken);
        if(obj == null)
            // Not a container: the whole value is a single primitive or null
            return readPrimitiveOrNull(reader, currToken);

        // Parents of the container being filled; keeps the parsing iterative instead of recursive
        ArrayDeque<JsonNode> unitedNodes = new ArrayDeque<>();

        while(true) {
            // hasNext turns false at the closing token of the current container, which ends this
            // inner loop.
            while(reader.hasNext()) {
                // Only children of an object have a name
                String name = obj instanceof JsonObjectNode ? reader.nextName() : null;

                // The value's token is peeked only after the member name has been consumed.
                currToken = reader.peek();
                JsonNode node = readContainerStart(reader, currToken);
                boolean isContainer = node != null;
                if(!isContainer)
                    // We found ourselves dealing with a primitive value
                    node = readPrimitiveOrNull(reader, currToken);

                // "obj" is the container that holds the value just read
                if(obj instanceof EventCollection) {
                    ((EventCollection) obj).elements.add(node);
                } else {
                    ((JsonObjectNode) obj).members.put(name, node);
                }

                // The child is already attached to obj before descending, so leaving the child
                // later only needs a pop. Trace for [1,[2]]: 1 is added to the root; the inner
                // array is added and the root pushed; 2 is added to the inner array; its end pops
                // back to the root; the root's end empties the stack and the root is returned.
                if(isContainer) {
                    // Remember the parent and continue by filling the nested container
                    unitedNodes.addLast(obj);
                    obj = node;
                }
            }

            // The current container is complete
            if(obj instanceof EventCollection) {
                reader.endArray();
            } else {
                reader.endObject();
            }
            // An empty stack means the root container itself just closed.
            if(unitedNodes.isEmpty())
                return obj;
            // Go back to the parent and continue filling it
            obj = unitedNodes.removeLast();
        }
    }

    @Override
    public final void write(JsonWriter writer, Object treeNode) throws IOException {
        // An argument that is not a JsonNode fails the cast with ClassCastException.
        writeTree(writer, (JsonNode) treeNode);
    }
}

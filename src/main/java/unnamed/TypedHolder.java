/*
 * Keeps two untyped slots whose meaning depends on the kind byte, so each method works only on
 * holders built with the matching shape. Holders made from an owner object (kind 13) collect
 * name=value strings through addEntry and print them as the owner's simple class name in braces;
 * kind 4 prints the Map held in first. ensureCapacity and reset treat first as an int array in
 * which -1 marks an unset slot. The static describeUninstantiable builds an error message for a
 * class that cannot be constructed directly.
 */
package unnamed;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.StepDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;

public final class TypedHolder {
	public Object first;
	public Object second;
	public final byte kind;

	/**
	 * Casts first to ArrayList, so it needs a holder built by the owner constructor or with kind
	 * 17. String.valueOf turns a null value into "null"; for example, addEntry(5, "id") appends
	 * "id=5".
	 */
	public final void addEntry(Object value, String name) {
		int nameLength = name.length();
		String text = String.valueOf(value);
		int textLength = text.length();
		String entry = (new StringBuilder(nameLength + 1 + textLength)).append(name).append("=").append(text).toString();
		((ArrayList) this.first).add(entry);
	}

	/**
	 * Returns NumberKeyListener and KeyListenerWrapper instances unchanged and null as null; any
	 * other listener is wrapped in a new KeyListenerWrapper.
	 */
	public final KeyListener wrapKeyListener(KeyListener listener) {
		if (!(listener instanceof NumberKeyListener)) {
			if (listener instanceof KeyListenerWrapper) {
				return listener;
			}

			if (listener == null) {
				return null;
			}

			if (listener instanceof NumberKeyListener) {
				return listener;
			}

			listener = new KeyListenerWrapper(listener);
		}

		return (KeyListener) listener;
	}

	@Override
	public final String toString() {
		switch (this.kind) {
		case 4:
			return ((Map) this.first).toString();
		case 13: {
			StringBuilder builder = new StringBuilder(100);
			builder.append(this.second.getClass().getSimpleName());
			builder.append('{');
			ArrayList entries = (ArrayList) this.first;
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				builder.append((String) entries.get(i));
				// The separator goes only between entries: entries a=1 and b=2 on an owner of
				// class Foo give Foo{a=1, b=2}, and no entries give Foo{}.
				if (i < size - 1) {
					builder.append(", ");
				}
			}
			return builder.append('}').toString();
		}
		default:
			return super.toString();
		}
	}

	/**
	 * The first call allocates max(index, 10) + 1 slots, so index 3 gives 11. Later calls double
	 * the length until it exceeds index: with 11 slots, index 25 grows the array to 22 and then
	 * 44.
	 */
	public final void ensureCapacity(int index) {
		if (this.first == null) {
			this.first = new int[Math.max(index, 10) + 1];
			Arrays.fill((int[]) this.first, -1);
		} else if (index >= ((int[]) this.first).length) {
			int[] old = (int[]) this.first;
			int length;
			for (length = old.length; length <= index; length *= 2) {
			}

			int[] grown = new int[length];
			System.arraycopy(old, 0, grown, 0, old.length);
			this.first = grown;
			// Only the new tail is filled with -1, so the copied values are kept.
			Arrays.fill(grown, old.length, grown.length, -1);
		}

	}

	/**
	 * Keeps the array's length but marks every slot unset, and clears second.
	 */
	public final void reset() {
		if (this.first != null) {
			Arrays.fill((int[]) this.first, -1);
		}

		this.second = null;
	}

	public TypedHolder(byte kind) {
		this.kind = kind;
		switch (kind) {
		case 17:
			this.first = new ArrayList();
			return;
		case 19:
			this.first = new StringBuilder();
			this.second = null;
			return;
		// Other kinds leave first null and place the list in second.
		default:
			this.second = new ArrayList();
			return;
		}
	}

	public TypedHolder(byte kind, boolean marker) {
		this.kind = kind;
	}

	public TypedHolder(Object owner) {
		this.kind = 13;
		this.second = owner;
		this.first = new ArrayList();
	}

	public TypedHolder(Object first, Object second, byte kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	public static String describeUninstantiable(Class type) {
		int modifiers = type.getModifiers();
		String name;
		// Interfaces also carry the abstract modifier, so they must be tested first to get the
		// interface message; concrete classes yield null.
		if (Modifier.isInterface(modifiers)) {
			name = String.valueOf(type.getName());
			String message;
			if (name.length() != 0) {
				message = "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: ".concat(name);
			} else {
				message = new String("Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: ");
			}

			return message;
		} else if (Modifier.isAbstract(modifiers)) {
			name = type.getName();
			return (new StringBuilder(name.length() + 483)).append("Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: ").append(name).append("\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#r8-abstract-class").toString();
		} else {
			return null;
		}
	}
}

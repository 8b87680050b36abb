/*
 * Finds the direction of text from its first or last strong character and wraps the text for
 * display inside text of a given direction. The static scanners a and b honour explicit embedding,
 * override and pop marks. c uses them, with the context direction held in field a, to choose a
 * leading mark, an optional embedding pair and a trailing mark. The shared instances d and e cover
 * the two contexts.
 */
package unnamed;

import android.text.SpannableStringBuilder;

/**
 * Wraps text so that its directionality does not disturb the surrounding text.
 */
public final class BidiFormatter {
  /**
   * Left-to-right mark.
   */
  public static final String b;

  /**
   * Right-to-left mark.
   */
  public static final String c;

  /**
   * Instance for a left-to-right context.
   */
  public static final BidiFormatter d;

  /**
   * Instance for a right-to-left context.
   */
  public static final BidiFormatter e;

  /**
   * Whether the context directionality is RTL or not.
   */
  public final boolean a;

  static {
    DirectionalityEstimator defaultHeuristic = DirectionHeuristics.FIRST_STRONG_LTR;
    b = Character.toString('\u200e');
    c = Character.toString('\u200f');
    d = new BidiFormatter(false /* rtlContext */);
    e = new BidiFormatter(true /* rtlContext */);
  }

  /**
   * @param a Whether the context directionality is RTL or not.
   */
  public BidiFormatter(boolean a) {
    DirectionalityEstimator ltrHeuristic = DirectionHeuristics.LTR;
    this.a = a;
  }

  /**
   * Estimates the directionality of a piece of text from its first strong character:
   * -1 for left-to-right, 1 for right-to-left, 0 if unknown.
   */
  public static int a(CharSequence s) {
    CharDirectionScanner scanner = new CharDirectionScanner(s);
    // embeddingLevel counts open embeddings or overrides. firstNonEmptyEmbeddingLevel turns
    // non-zero when a character other than class 9 or a mark is met inside an embedding, and that
    // ends the forward pass.
    scanner.index = 0;
    int firstNonEmptyEmbeddingLevel = 0;
    int embeddingLevelDir = 0;
    int embeddingLevel = 0;
    while (true) {
      int index = scanner.index;
      if (index >= scanner.length || firstNonEmptyEmbeddingLevel != 0) {
        break;
      }
      CharSequence text = scanner.text;
      // A high surrogate is read as a whole code point. Other chars advance by one and, below
      // U+0700, take their class from a table instead of from Character.getDirectionality.
      boolean highSurrogate = Character.isHighSurrogate(scanner.lastChar = text.charAt(index));
      int current = scanner.index;
      byte dirType;
      if (highSurrogate) {
        int codePoint = Character.codePointAt(text, current);
        int next = scanner.index;
        scanner.index = Character.charCount(codePoint) + next;
        dirType = Character.getDirectionality(codePoint);
      } else {
        current++;
        scanner.index = current;
        char lastChar = scanner.lastChar;
        if (lastChar < '\u0700') {
          dirType = CharDirectionScanner.DIRECTIONALITY_CACHE[lastChar];
        } else {
          dirType = Character.getDirectionality(lastChar);
        }
      }
      // Classes 0, 1 and 2 are L, R and AL. Outside any embedding they decide at once, -1 for L
      // and 1 for R or AL; inside an embedding they only record the level below.
      if (dirType != 0 /* Character.DIRECTIONALITY_LEFT_TO_RIGHT */) {
        if (dirType != 1 && dirType != 2) {
          if (dirType == 9 /* Character.DIRECTIONALITY_BOUNDARY_NEUTRAL */) {
            continue;
          }
          switch (dirType) {
            case 14 /* Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING */ :
            case 15 /* Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE */ :
              embeddingLevel++;
              embeddingLevelDir = -1;
              continue;
            case 16 /* Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING */ :
            case 17 /* Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE */ :
              embeddingLevel++;
              embeddingLevelDir = 1;
              continue;
            case 18 /* Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT */ :
              embeddingLevel--;
              embeddingLevelDir = 0;
              continue;
            default:
              break;
          }
        } else if (embeddingLevel == 0) {
          return 1;
        }
      } else if (embeddingLevel == 0) {
        return -1;
      }
      firstNonEmptyEmbeddingLevel = embeddingLevel;
    }
    // When the scan stopped inside an embedding, the latest mark's direction decides. For an RLE
    // followed by abc, the RLE sets level 1 and direction 1, 'a' stops the scan, and 1 is
    // returned.
    if (firstNonEmptyEmbeddingLevel != 0) {
      if (embeddingLevelDir != 0) {
        return embeddingLevelDir;
      }
      // After a pop there is no remembered direction, so the scan walks back: each pop raises the
      // level and each opener lowers it, until an opener at the stopped level gives its direction.
      while (scanner.index > 0) {
        switch (scanner.previousDirectionality()) {
          case 14:
          case 15:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return -1;
            }
            break;
          case 16:
          case 17:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return 1;
            }
            break;
          case 18:
            embeddingLevel++;
            continue;
          default:
            continue;
        }
        embeddingLevel--;
      }
    }
    return 0;
  }

  /**
   * Estimates the directionality of a piece of text from its last strong character:
   * -1 for left-to-right, 1 for right-to-left, 0 if unknown.
   */
  public static int b(CharSequence s) {
    // Because the scan runs backwards from the end, a pop mark opens a level and an embedding or
    // override mark closes one.
    CharDirectionScanner scanner = new CharDirectionScanner(s);
    scanner.index = scanner.length;
    int embeddingLevel = 0;
    int lastNonEmptyEmbeddingLevel = 0;
    while (scanner.index > 0) {
      byte dirType = scanner.previousDirectionality();
      // A strong character at level 0 decides at once. Inside an embedding, the first character
      // met that is neither class 9 nor a mark stores its level, and later ones are skipped.
      if (dirType != 0) {
        if (dirType != 1 && dirType != 2) {
          if (dirType == 9) {
            continue;
          }
          switch (dirType) {
            // An opener at the stored level gives the answer. For x, RLE, ab, PDF, the pop gives
            // level 1, 'b' stores 1, and the RLE returns 1.
            case 14:
            case 15:
              if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                return -1;
              }
              embeddingLevel--;
              continue;
            case 16:
            case 17:
              if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                return 1;
              }
              embeddingLevel--;
              continue;
            case 18:
              embeddingLevel++;
              continue;
            default:
              if (lastNonEmptyEmbeddingLevel == 0) {
                break;
              }
              continue;
          }
        } else {
          if (embeddingLevel == 0) {
            return 1;
          }
          if (lastNonEmptyEmbeddingLevel != 0) {
            continue;
          }
        }
      } else {
        if (embeddingLevel == 0) {
          return -1;
        }
        if (lastNonEmptyEmbeddingLevel != 0) {
          continue;
        }
      }
      lastNonEmptyEmbeddingLevel = embeddingLevel;
    }
    return 0;
  }

  /**
   * Wraps the text in directionality marks and, when its direction differs from the context,
   * in an embedding, so that it cannot upset the adjacent text.
   *
   * @param string The string to wrap.
   * @return The wrapped string, or null if the string is null.
   */
  public final SpannableStringBuilder c(CharSequence string) {
    DirectionalityEstimator heuristic = DirectionHeuristics.FIRST_STRONG_LTR;
    if (string == null) {
      return null;
    }

    boolean isRtlText = heuristic.isRtl(string, string.length());

    SpannableStringBuilder result = new SpannableStringBuilder();

    boolean entryRtl = (isRtlText ? DirectionHeuristics.RTL : DirectionHeuristics.LTR).isRtl(string, string.length());
    String exitMark = "";
    String rlm = BidiFormatter.c;
    String lrm = BidiFormatter.b;
    boolean isRtl = this.a;

    // An LTR context gets an LRM in front when entryRtl holds or the first strong character is
    // RTL. An RTL context gets an RLM when entryRtl is false or the first strong character is LTR.
    result.append(!isRtl && (entryRtl || a(string) == 1) ? lrm : isRtl && (!entryRtl || a(string) == -1) ? rlm : "");

    // The text is enclosed in RLE or LRE plus a closing PDF only when the text and context
    // directions differ.
    if (isRtlText != isRtl) {
      result.append(isRtlText ? '\u202b' : '\u202a');
      result.append(string);
      result.append('\u202c');
    } else {
      result.append(string);
    }

    boolean exitRtl = (isRtlText ? DirectionHeuristics.RTL : DirectionHeuristics.LTR).isRtl(string, string.length());
    // The trailing mark mirrors the leading one but tests the last strong character through b.
    if (!isRtl && (exitRtl || b(string) == 1)) {
      exitMark = lrm;
    } else if (isRtl && (!exitRtl || b(string) == -1)) {
      exitMark = rlm;
    }
    result.append(exitMark);

    return result;
  }
}

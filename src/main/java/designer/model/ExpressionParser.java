package designer.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vlspec.rules.Attribute;

/**
 * Parses attribute expressions: integer, boolean and "string" literals, variable names,
 * parentheses, the binary operators || && == != < <= > >= + - * / % and the unary - and !.
 * Literal and operator types are checked against each other and against the attribute type
 * ("int"/"Integer", "boolean"/"Boolean", "String"; any other type accepts every well-formed
 * expression). Variables may stand for any type.
 */
public class ExpressionParser {

	private static final int ANY = 0, INT = 1, BOOL = 2, STRING = 3;

	/** The binary operators by precedence, lowest first. */
	private static final List<List<String>> OPERATORS = Arrays.asList(Arrays.asList("||"),
			Arrays.asList("&&"), Arrays.asList("==", "!="), Arrays.asList("<", "<=", ">", ">="),
			Arrays.asList("+", "-"), Arrays.asList("*", "/", "%"));

	private static ExpressionParser instance = new ExpressionParser();

	/**
	 * @return the shared parser
	 */
	public static ExpressionParser getDefault() {
		return instance;
	}

	/**
	 * Returns true if the expression is well formed and fits the type of the attribute. An empty
	 * or null expression is accepted.
	 */
	public boolean parse(Attribute attribute, String expression) {
		if (expression == null || expression.trim().length() == 0)
			return true;
		Parse parse = new Parse(expression);
		if (!parse.ok)
			return false;
		String type = attribute.getAttributeType().getType();
		if ("int".equals(type) || "Integer".equals(type))
			return parse.type == INT || parse.type == ANY;
		if ("boolean".equals(type) || "Boolean".equals(type))
			return parse.type == BOOL || parse.type == ANY;
		if ("String".equals(type))
			return parse.type == STRING || parse.type == ANY;
		return true;
	}

	/**
	 * Returns the variable names of a well-formed expression in the order they first appear; an
	 * empty list for a malformed or empty expression.
	 */
	public List<String> getVariables(String expression) {
		if (expression == null)
			return new ArrayList<String>();
		Parse parse = new Parse(expression);
		return parse.ok ? parse.variables : new ArrayList<String>();
	}

	/**
	 * One run of the recursive-descent parser over an expression.
	 */
	private static class Parse {

		private List<String> tokens = new ArrayList<String>();

		private int position = 0;

		private List<String> variables = new ArrayList<String>();

		private boolean ok;

		private int type;

		Parse(String expression) {
			try {
				tokenize(expression);
				type = binary(0);
				ok = position == tokens.size();
			} catch (IllegalArgumentException e) {
				ok = false;
			}
		}

		private void tokenize(String s) {
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				int start = i;
				if (Character.isWhitespace(c)) {
					i++;
					continue;
				}
				if (Character.isDigit(c)) {
					while (i < s.length() && Character.isDigit(s.charAt(i)))
						i++;
				} else if (Character.isLetter(c) || c == '_') {
					while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'))
						i++;
				} else if (c == '"') {
					i++;
					while (i < s.length() && s.charAt(i) != '"')
						i += s.charAt(i) == '\\' ? 2 : 1;
					if (i >= s.length())
						throw new IllegalArgumentException("unterminated string");
					i++;
				} else if (i + 1 < s.length() && Arrays.asList("&&", "||", "==", "!=", "<=", ">=").contains(s.substring(i, i + 2))) {
					i += 2;
				} else if ("+-*/%<>!()".indexOf(c) >= 0) {
					i++;
				} else {
					throw new IllegalArgumentException("unexpected " + c);
				}
				tokens.add(s.substring(start, i));
			}
		}

		private String peek() {
			return position < tokens.size() ? tokens.get(position) : null;
		}

		private String next() {
			if (position >= tokens.size())
				throw new IllegalArgumentException("unexpected end");
			return tokens.get(position++);
		}

		/** Parses the operators of one precedence level and above; returns the type. */
		private int binary(int level) {
			if (level == OPERATORS.size())
				return unary();
			int left = binary(level + 1);
			while (OPERATORS.get(level).contains(peek())) {
				String operator = next();
				left = combine(operator, left, binary(level + 1));
			}
			return left;
		}

		private int combine(String operator, int left, int right) {
			if (operator.equals("||") || operator.equals("&&")) {
				require(left, BOOL);
				require(right, BOOL);
				return BOOL;
			}
			if (operator.equals("==") || operator.equals("!="))
				return BOOL;
			if (operator.equals("+")) {
				if (left == BOOL || right == BOOL)
					throw new IllegalArgumentException("boolean operand of +");
				if (left == STRING || right == STRING)
					return STRING;
				return left == INT && right == INT ? INT : ANY;
			}
			require(left, INT);
			require(right, INT);
			return operator.length() == 1 && "-*/%".indexOf(operator) >= 0 ? INT : BOOL;
		}

		private void require(int type, int wanted) {
			if (type != ANY && type != wanted)
				throw new IllegalArgumentException("type mismatch");
		}

		private int unary() {
			if ("-".equals(peek()) || "!".equals(peek())) {
				int wanted = next().equals("-") ? INT : BOOL;
				require(unary(), wanted);
				return wanted;
			}
			String token = next();
			char c = token.charAt(0);
			if (token.equals("(")) {
				int inner = binary(0);
				if (!")".equals(next()))
					throw new IllegalArgumentException("missing )");
				return inner;
			}
			if (Character.isDigit(c))
				return INT;
			if (c == '"')
				return STRING;
			if (token.equals("true") || token.equals("false"))
				return BOOL;
			if (Character.isLetter(c) || c == '_') {
				if (!variables.contains(token))
					variables.add(token);
				return ANY;
			}
			throw new IllegalArgumentException("unexpected " + token);
		}
	}
}

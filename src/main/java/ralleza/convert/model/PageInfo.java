/*
 * Describes one page query: an offset and count, a chain of conditions joined by where/and/or, and
 * sort orders. toSQL turns the conditions and orders into a SQL fragment with ? placeholders. It
 * maps each logical name through a lower-cased field map and drops names the map lacks. It also
 * fills params with each bound value and its java.sql.Types code in placeholder order. Bracket
 * groups conditions into parenthesised sub-clauses, which are rendered recursively. Offset and
 * count are only stored and are not part of the generated SQL.
 */
package ralleza.convert.model;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PageInfo {

	private int offset;
	private int count;
	
	/**
	 * Stays null until the first where; and/or throw IllegalStateException before that.
	 */
	private List<Condition> conditions;
	private List<Order> orders;
	
	public PageInfo(int offset, int count) {
		this.offset = offset;
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * A null clause is ignored. Each call appends another WHERE-joined condition and does not
	 * replace the earlier one.
	 */
	public PageInfo where(Clause where) {
		if(where == null)
			return this;
		if(conditions == null)
			conditions = new ArrayList<Condition>();
		this.conditions.add(new Condition(Hyphen.WHERE, where));
		return this;
	}
	
	public PageInfo and(Clause and) {
		if(and == null)
			return this;
		if(conditions == null)
			throw new IllegalStateException("WHERE first!");
		this.conditions.add(new Condition(Hyphen.AND, and));
		return this;
	}
	
	public PageInfo or(Clause or) {
		if(or == null)
			return this;
		if(conditions == null)
			throw new IllegalStateException("WHERE first!");
		this.conditions.add(new Condition(Hyphen.OR, or));
		return this;
	}
	
	/**
	 * Orders are rendered in the order they were added; null is ignored.
	 */
	public PageInfo order(Order order) {
		if(order == null)
			return this;
		if(orders == null)
			orders = new ArrayList<PageInfo.Order>();
		this.orders.add(order);
		return this;
	}
	
	/**
	 * Returns the live list, or null when no where was added.
	 */
	public List<Condition> getConditions() {
		return conditions;
	}
	
	public List<Order> getOrders() {
		return orders;
	}

	@Override
	public String toString() {
		return "PageInfo [偏移=" + offset + ", 数量=" + count + ", 条件=" + conditions + ", 排序=" + orders + "]";
	}
	
	public static class Order {
		private String name;
		private boolean asc;

		public Order(String name, boolean asc) {
			super();
			this.name = name;
			this.asc = asc;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isAsc() {
			return asc;
		}

		@Override
		public String toString() {
			return "[name=" + name + ", asc=" + asc + "]";
		}
	}
	
	/**
	 * Marker type. toSQL renders only Article and Bracket; other implementations produce no SQL.
	 */
	public static interface Clause {
		
	}
	
	public static class Condition {
		private Hyphen hyphen;
		private Clause clause;
		
		public Condition(Hyphen hyphen, Clause clause) {
			this.hyphen = hyphen;
			this.clause = clause;
		}
		
		public Hyphen getHyphen() {
			return hyphen;
		}
		
		public Clause getClause() {
			return clause;
		}

		@Override
		public String toString() {
			return "[" + hyphen + " " + clause + "]";
		}
	}

	/**
	 * Fixed connector words printed through toString. EMPTY is a single space used for the first
	 * entry of a Bracket, where no connector is wanted.
	 */
	public static class Hyphen {
		public static final Hyphen WHERE = new Hyphen("where");
		public static final Hyphen AND = new Hyphen("and");
		public static final Hyphen OR = new Hyphen("or");
		public static final Hyphen EMPTY = new Hyphen(" ");
		
		private String hyphen;

		private Hyphen(String hyphen) {
			this.hyphen = hyphen;
		}
		
		@Override
		public String toString() {
			return hyphen;
		}
	}
	
	public static class Article implements Clause {
		/**
		 * toSQL writes these inline only when the operation is `is` and the value is one of these
		 * same String objects; any other value becomes a ? placeholder.
		 */
		public static final String NULL = "NULL";
		public static final String NOT_NULL = "NOT NULL";
		
		private String name;
		private Object value;
		private Operation operation;
		private int sqlType;
		
		/**
		 * The convenience constructors set the sqlType from the value's Java type: VARCHAR,
		 * INTEGER (autoboxed int) or TIMESTAMP.
		 */
		public Article(String name, Operation operation, String value) {
			this(name, operation, value, Types.VARCHAR);
		}
		
		public Article(String name, Operation operation, int value) {
			this(name, operation, value, Types.INTEGER);
		}
		
		public Article(String name, Operation operation, Timestamp value) {
			this(name, operation, value, Types.TIMESTAMP);
		}
		
		public Article(String name, Operation operation, Object value, int sqlType) {
			this.name = name;
			this.operation = operation;
			this.value = value;
			this.sqlType = sqlType;
		}
		
		public String getName() {
			return name;
		}
		
		public Object getValue() {
			return value;
		}
		
		public Operation getOperation() {
			return operation;
		}
		
		public int getSqlType() {
			return sqlType;
		}

		@Override
		public String toString() {
			return name + " " + operation + " " + value + "(sqlType=" + sqlType + ")";
		}
	}
	
	/**
	 * toString gives the SQL operator text that toSQL appends directly between column and value.
	 */
	public static enum Operation {
		eq {
			@Override
			public String toString() {
				return "="; 
			}
		}, neq {
			@Override
			public String toString() {
				return "<>"; 
			}
		}, gt {
			@Override
			public String toString() {
				return ">"; 
			}
		}, gte {
			@Override
			public String toString() {
				return ">="; 
			}
		}, lt {
			@Override
			public String toString() {
				return "<"; 
			}
		}, lte {
			@Override
			public String toString() {
				return "<="; 
			}
		}, like {
			@Override
			public String toString() {
				return "like"; 
			}
		}, is {
			@Override
			public String toString() {
				return "is"; 
			}
		}
	}
	
	public static class Bracket implements Clause {
		
		private List<Condition> list = new ArrayList<>();

		/**
		 * The first entry uses Hyphen.EMPTY, so the nested SQL starts with blanks only; toSQL
		 * trims these before adding the parentheses.
		 */
		public Bracket(Clause first) {
			list.add(new Condition(Hyphen.EMPTY, first));
		}
		
		public Bracket and(Clause and) {
			if(and == null)
				return this;
			list.add(new Condition(Hyphen.AND, and));
			return this;
		}
		
		public Bracket or(Clause or) {
			if(or == null)
				return this;
			list.add(new Condition(Hyphen.OR, or));
			return this;
		}

		public List<Condition> getConditions() {
			return list;
		}

		@Override
		public String toString() {
			return "[" + list + "]";
		}
	}
	
	/**
	 * params is cleared first, so a map reused across calls holds only this call's values.
	 */
	public String toSQL(Map<String, String> fields, LinkedHashMap<Object, Integer> params, boolean appendOrder) {
		List<Condition> cons = getConditions();
		if(cons == null) 
			cons = new ArrayList<Condition>();
		params.clear();
		StringBuilder sql = new StringBuilder();
		sql.append(toSQL(cons, fields, params));
		if(appendOrder && getOrders() != null) {
			int i = 0;
			for(Order o : getOrders()) {
				// Order names are lower-cased before lookup, so field map keys must be lower case.
				// Unknown names are skipped, and only the first order that is written gets " order
				// by ". Example: beginTime asc, id desc with begintime→start_time gives " order by
				// start_time asc,id desc".
				String name = fields.get(o.getName().toLowerCase());
				if(name == null)
					continue;
				if(i == 0)
					sql.append(" order by ");
				else
					sql.append(",");
				sql.append(name).append(" ").append(o.isAsc() ? "asc" : "desc");
				i += 1;
			}
		}
		return sql.toString();
	}

	/**
	 * Recursive renderer shared by the top level and each Bracket; every call adds to the same
	 * params map, so nested placeholders keep their left-to-right order.
	 */
	private String toSQL(List<Condition> cons, Map<String, String> fields, LinkedHashMap<Object, Integer> params) {
		StringBuilder sql = new StringBuilder();
		for(Condition c : cons) {
			Clause d = c.getClause();
			// 前面的条件都被跳过时，沿用第一个条件的连接词（where）
			Hyphen hyphen = sql.length() == 0 ? cons.get(0).getHyphen() : c.getHyphen();
			if(d instanceof Article) {
				Article a = (Article) d;
				String name = fields.get(a.getName().toLowerCase());
				if(name == null)
					continue;
				Operation op = a.getOperation();
				Object v = a.getValue();
				sql.append(" ").append(hyphen).append(" ").append(name).append(" ").append(op).append(" ");
				// Example: beginTime is Article.NULL renders as " and start_time is NULL" and adds
				// nothing to params.
				if(op == Operation.is && (v == Article.NULL || v == Article.NOT_NULL)) //is null
					sql.append(v.toString());
				else {
					sql.append("?");
					// params is a LinkedHashMap, so its insertion order is the order in which
					// values are bound to the ? marks.
					params.put(a.getValue(), a.getSqlType());
				}
			} else if(d instanceof Bracket) {
				Bracket b = (Bracket) d;
				String wrap = toSQL(b.getConditions(), fields, params);
				// A bracket whose conditions all have unknown names is dropped entirely, so no
				// empty "()" appears.
				if(wrap.trim().isEmpty())
					continue;
				sql.append(" ").append(hyphen).append(" (").append(wrap.trim()).append(")");
			}
		}
		return sql.toString();
	}

	/**
	 * With the field map below this prints " where status = ? and (start_time < ? or start_time is
	 * NULL and (start_time < ? or start_time is NULL)) or start_time is NULL order by start_time
	 * asc,id desc", followed by the params map.
	 */
	public static void main(String[] args) {
		PageInfo info = new PageInfo(0, 100);
		info.where(new Article("status", Operation.eq, TaskStatus.working.intValue()))
			.and(new Bracket(new Article("beginTime", Operation.lt, new Timestamp(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5L)))).or(new Article("beginTime", Operation.is, Article.NULL))
					.and(new Bracket(new Article("beginTime", Operation.lt, new Timestamp(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5L)))).or(new Article("beginTime", Operation.is, Article.NULL)))
					)
			.or(new Article("beginTime", Operation.is, Article.NULL))
			.order(new Order("beginTime", true))
			.order(new Order("id", false));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("id", "id");
		fields.put("docid", "doc_id");
		fields.put("sourcepath", "src_path");
		fields.put("ticket", "ticket");
		fields.put("status", "status");
		fields.put("begintime", "start_time");
		fields.put("finishtime", "finish_time");
		LinkedHashMap<Object, Integer> params = new LinkedHashMap<Object, Integer>();
		String sql = info.toSQL(fields, params, true);
		System.out.println(sql);
		System.out.println(params);
	}

}

package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定类的复合主键定义类
 * <p>
 * 例子:
 * <pre>
 * &#064;BO(entity=User.class)
 * &#064;PKClass(className=zt.verip.sql.test.model.Student.StudentId.class)
 * public class Student {
 *
 * 	public static class StudentId {
 * 		&#064;Column
 * 		&#064;PK
 * 		private String name;
 *
 * 		&#064;Column
 * 		&#064;PK
 * 		private int age;
 * 	}
 *
 * 	&#064;Column
 * 	private String name;
 *
 * 	&#064;Column
 * 	private int age;
 *
 * 	&#064;Column
 * 	&#064;CascadingRef
 * 	&#064;RefMany(1)
 * 	private List&lt;Address&gt; addresses;
 * }
 * </pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface PKClass {
	// The nested key class whose @PK fields together form the composite key, as in the Student
	// example.
	Class<?> className();
}

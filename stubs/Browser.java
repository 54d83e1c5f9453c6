// Stand-in for the browser: it makes the plug-in and calls it as a page would, a line of input a call.
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Scanner;

public class Browser
{
	public static void main(String[] args) throws Exception {
		KoanPlugin plugin = new KoanPlugin();
		plugin.advise((KoanObserver)Proxy.newProxyInstance(Browser.class.getClassLoader(),new Class<?>[] { KoanObserver.class },(proxy,callback,values) -> {
			String line = callback.getName();
			for(Object value : values == null ? new Object[0] : values)
				line += " " + value;
			System.out.println(line);
			return null;
		}),true,true);

		Scanner input = new Scanner(System.in);
		while(input.hasNextLine()) {
			String line = input.nextLine();
			String[] words = line.trim().split("\\s+");
			if(words[0].isEmpty())
				continue;
			Method call = null;
			for(Method method : KoanPlugin.class.getMethods())
				if(method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1)
					call = method;
			if(call == null) {
				System.out.println("no such call: " + line);
				continue;
			}
			Class<?>[] types = call.getParameterTypes();
			Object[] values = new Object[types.length];
			for(int i = 0; i < types.length; i++)
				values[i] = types[i] == int.class ? Integer.valueOf(words[i + 1]) : types[i] == boolean.class ? (Object)Boolean.valueOf(words[i + 1]) : words[i + 1];
			Object result = call.invoke(plugin,values);
			if(call.getReturnType() != void.class)
				System.out.println(result);
		}
	}
}

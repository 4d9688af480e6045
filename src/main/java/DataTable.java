public class DataTable { 
   byte[][] data;
   char[][] names;
   byte[] buffer;
   int count;
}

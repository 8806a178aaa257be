/* Stands in for the native trade library (libtradelib.so) that MDKMomo loads:
 * it only has to exist and load, nothing calls into it. */
void tradelib_stub(void)
{
}

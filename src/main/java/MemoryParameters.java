/**
 * Mutable holder handed to MemoryDialog: mb is the logarithmic base size (1..15), mr the
 * replication factor (1..7).
 */
class MemoryParameters {
  private int mb;
  private int mr;

  public MemoryParameters(int mb,int mr) {
    this.mb=mb;
    this.mr=mr;
  }

  public int getMb() {
    return mb;
  }

  public int getMr() {
    return mr;
  }

  public void setMb(int mb) {
    this.mb=mb;
  }

  public void setMr(int mr) {
    this.mr=mr;
  }
}

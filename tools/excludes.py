#!/usr/bin/env python3
"""Dev helper: rewrites the pom's left-out list from the file that tools/check.sh writes (its first argument)."""
import re, sys
left = [l.strip().replace('src/main/java/', '') for l in open(sys.argv[1]) if l.strip()]
pom = open('pom.xml').read()
block = ''.join(f'            <exclude>{p}</exclude>\n' for p in sorted(left))
pom = re.sub(r'(<!-- LEFT-OUT -->\n)(.*?)(            <!-- END -->)', lambda m: m.group(1) + block + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(left), 'left out')
